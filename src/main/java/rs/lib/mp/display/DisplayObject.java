package rs.lib.mp.display;

import rs.lib.mp.MainThread;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.thread.ThreadController;

/**
 * A thing on the stage. Nothing is drawn here: its place, size, alpha, colour and visibility are
 * what the screen would show. Its local point (0, 0) sits at (x - pivotX, y - pivotY) in its
 * parent, scaled around the pivot.
 */
public class DisplayObject {
    private String name;
    private float x;
    private float y;
    private float scaleX = 1;
    private float scaleY = 1;
    private float pivotX;
    private float pivotY;
    private float alpha = 1;
    private int color = 0xffffff;
    private boolean visible = true;
    private Container parent;
    private Stage stage;
    private boolean disposed;

    /**
     * The world transform as {a, b, c, d, tx, ty}: world x = a * x + tx, world y = d * y + ty.
     */
    protected final float[] myWorldTransform = {1, 0, 0, 1, 0, 0};

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public float getX() { return x; }
    /**
     * Each transform setter refreshes the world transform of this object and, for a container, of
     * all its children.
     */
    public void setX(float x) { this.x = x; updateWorldTransform(); }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; updateWorldTransform(); }
    public float getScaleX() { return scaleX; }
    public void setScaleX(float scaleX) { this.scaleX = scaleX; updateWorldTransform(); }
    public float getScaleY() { return scaleY; }
    public void setScaleY(float scaleY) { this.scaleY = scaleY; updateWorldTransform(); }
    public float getPivotX() { return pivotX; }
    public void setPivotX(float pivotX) { this.pivotX = pivotX; updateWorldTransform(); }
    public float getPivotY() { return pivotY; }
    public void setPivotY(float pivotY) { this.pivotY = pivotY; updateWorldTransform(); }
    public float getAlpha() { return alpha; }
    /**
     * Alpha, colour and visibility do not touch the transform.
     */
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public Container getParent() { return parent; }
    public Stage getStage() { return stage; }
    public boolean isDisposed() { return disposed; }

    /**
     * The size this object shows at scale 1; 0 for objects without one.
     */
    public float getWidth() { return 0; }
    public float getHeight() { return 0; }

    public void setSize(float width, float height) {
    }

    /**
     * The stage's controller, or the main thread's off stage.
     */
    public ThreadController getThreadController() {
        // Off stage, posted work runs on the main thread.
        return stage != null ? stage.getThreadController() : MainThread.get();
    }

    public float[] getWorldTransform() {
        // This is the live array, not a copy.
        return myWorldTransform;
    }

    /**
     * Whether a point of the stage falls inside this object's size.
     */
    public final boolean hitTest(float stageX, float stageY) {
        // This inverts the world transform: with tx 100 and a 2, a stage x of 120 gives a local
        // 10.
        return hitTestLocal((stageX - myWorldTransform[4]) / myWorldTransform[0], (stageY - myWorldTransform[5]) / myWorldTransform[3]);
    }

    /**
     * Whether a point of this object's own space falls inside its size.
     */
    protected boolean hitTestLocal(float x, float y) {
        // The right and bottom edges are excluded, so a width of 10 hits from 0 up to just below
        // 10.
        return x >= 0 && x < getWidth() && y >= 0 && y < getHeight();
    }

    /**
     * Whether touches reach this object.
     */
    public boolean isInteractive() {
        return false;
    }

    /**
     * A touch that began on this object; hit tells whether it is still over it.
     */
    protected void handleMotion(RsMotionEvent e, boolean hit) {
    }

    protected void updateWorldTransform() {
        // A root object uses the identity.
        float[] p = parent != null ? parent.myWorldTransform : new float[] {1, 0, 0, 1, 0, 0};
        myWorldTransform[0] = p[0] * scaleX;
        myWorldTransform[3] = p[3] * scaleY;
        // For example, with an identity parent, x 50, pivot 10 and scale 2, tx comes to 30.
        myWorldTransform[4] = p[0] * (x - pivotX * scaleX) + p[4];
        myWorldTransform[5] = p[3] * (y - pivotY * scaleY) + p[5];
    }

    void setParent(Container parent) {
        this.parent = parent;
        // Reparenting recomputes the transform from the new parent.
        updateWorldTransform();
    }

    void setStage(Stage stage) {
        // The same stage again gives no removed or added calls.
        if (this.stage == stage) return;
        // Removed comes before added, so a move between stages gives one of each.
        if (this.stage != null) doStageRemoved();
        this.stage = stage;
        if (stage != null) doStageAdded();
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    public final void dispose() {
        // doDispose runs once; later calls do nothing.
        if (disposed) return;
        disposed = true;
        doDispose();
    }

    protected void doDispose() {
    }
}
