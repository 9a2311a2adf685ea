/*
 * Lays out its children with a given LayoutAlgorithm and takes the size the algorithm reports.
 * Adding or removing any child invalidates the container, and LayoutControl children also get
 * their onResize wired to invalidate it, so their size changes cause a relayout. Other display
 * objects are still laid out but their size changes do not trigger one. During doLayout the
 * layingOut flag drops those resize events, because validating children there can fire them.
 */
package rs.lib.gl.controls;

import java.util.ArrayList;

import rs.lib.gl.controls.layout.LayoutAlgorithm;
import rs.lib.gl.controls.layout.LayoutParams;
import rs.lib.gl.controls.layout.LayoutSize;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class LayoutContainer extends LayoutControl {

    protected LayoutAlgorithm layoutAlgorithm;
    /**
     * When true, invisible children are left out of the pass; setOnlyVisible relayouts on change.
     */
    public boolean onlyVisible = true;
    /**
     * Reused on each pass to hold the children handed to the algorithm.
     */
    private ArrayList<DisplayObject> layoutChildren;
    private boolean layingOut = false;
    private LayoutSize layoutSize = new LayoutSize();
    private LayoutParams layoutParams = new LayoutParams();
    private EventListener childListener = new EventListener<Event>() {
        public void onEvent(Event e) {
            if (layingOut) return;
            invalidate();
        }
    };

    public LayoutContainer(LayoutAlgorithm layoutAlgorithm) {
        this.layoutAlgorithm = layoutAlgorithm;
        layoutChildren = new ArrayList<DisplayObject>();
    }

    public void addChild(DisplayObject child) {
        super.addChild(child);

        if(child instanceof LayoutControl) {
            ((LayoutControl)child).onResize.add(childListener);
        }

        invalidate();
    }

    public void addChildAt(DisplayObject child, int index) {
        super.addChildAt(child, index);

        if(child instanceof LayoutControl) {
            ((LayoutControl)child).onResize.add(childListener);
        }

        invalidate();
    }

    public void removeChild(DisplayObject child) {
        super.removeChild(child);

        if(child instanceof LayoutControl) {
            ((LayoutControl)child).onResize.remove(childListener);
        }

        invalidate();
    }

    public LayoutAlgorithm getLayoutAlgorithm() {
        return layoutAlgorithm;
    }

    public void setOnlyVisible(boolean v) {
        if(onlyVisible == v) return;
        onlyVisible = v;
        invalidate();
    }

    protected void doLayout() {
        layingOut = true;
        layoutChildren.clear();
        for(int i = 0; i < getChildren().size(); i++) {
            DisplayObject child = getChildAt(i);
            if(onlyVisible && !child.isVisible()) continue;
            // Children are validated before the algorithm runs so it reads their current sizes.
            if(child instanceof LayoutControl) {
                ((LayoutControl)child).validate();
            }
            layoutChildren.add(child);
        }

        // The explicit size goes to the algorithm as constraints, and the algorithm writes the
        // resulting size into layoutSize.
        layoutParams.width = explicitWidth;
        layoutParams.height = explicitHeight;

        layoutAlgorithm.layout(layoutChildren, layoutParams, layoutSize);

        setSizeInternal(layoutSize.width, layoutSize.height, false);
        layingOut = false;
    }
}
