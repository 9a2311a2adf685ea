/*
 * Keeps an ordered child list and keeps each child's parent, stage and world transform in step
 * with it. Adding first detaches the child from its old parent, then sets the new parent, which
 * recomputes the transform, then passes the stage down the child's subtree. Removing clears the
 * stage before the parent. Disposing disposes each child before the container's own doDispose.
 */
package rs.lib.mp.display;

import java.util.ArrayList;
import java.util.List;

/**
 * A display object that holds others; later children are on top.
 */
public class Container extends DisplayObject {
    private final ArrayList<DisplayObject> children = new ArrayList<>();

    public void addChild(DisplayObject child) {
        insertChild(child, -1);
    }

    public void addChildAt(DisplayObject child, int index) {
        insertChild(child, index);
    }

    /**
     * Index -1 puts the child last, counted after it has left its old place.
     */
    private void insertChild(DisplayObject child, int index) {
        Container oldParent = child.getParent();
        // Detaching first also lets a child move within this same container without being listed
        // twice.
        if (oldParent != null) oldParent.removeChild(child);
        // Any index other than -1 goes to ArrayList.add, which throws IndexOutOfBoundsException
        // outside 0..size.
        children.add(index == -1 ? children.size() : index, child);
        child.setParent(this);
        setStageTree(child, getStage());
    }

    public void removeChild(DisplayObject child) {
        // A child that is not here is ignored.
        if (!children.remove(child)) return;
        // The stage is cleared first, so doStageRemoved runs while the child still has its parent.
        setStageTree(child, null);
        child.setParent(null);
    }

    public DisplayObject getChildAt(int index) {
        return children.get(index);
    }

    public List<DisplayObject> getChildren() {
        // Returns the list itself, not a copy.
        return children;
    }

    public DisplayObject getChildByNameOrNull(String name) {
        for (DisplayObject child : children) {
            // The first child with that name wins; unnamed children never match.
            if (name.equals(child.getName())) return child;
        }
        return null;
    }

    @Override
    protected void updateWorldTransform() {
        super.updateWorldTransform();
        // The container's transform is updated first, because each child reads its parent's.
        for (DisplayObject child : children) child.updateWorldTransform();
    }

    static void setStageTree(DisplayObject object, Stage stage) {
        // When attaching, a parent gets the stage before its children; when detaching, children
        // lose it first. The loop walks a copy of the children.
        if (stage != null) object.setStage(stage);
        if (object instanceof Container) {
            for (DisplayObject child : new ArrayList<>(((Container) object).children)) setStageTree(child, stage);
        }
        if (stage == null) object.setStage(null);
    }

    @Override
    protected void doDispose() {
        // Iterates a copy, so the loop does not depend on the list staying the same while children
        // are disposed.
        for (DisplayObject child : new ArrayList<>(children)) child.dispose();
        super.doDispose();
    }
}
