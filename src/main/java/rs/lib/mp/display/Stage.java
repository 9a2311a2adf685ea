/*
 * The root of the tree and the router for touches. At touch begin it walks the tree depth first,
 * collects the visible interactive objects the point hits, and reverses that list so objects drawn
 * later come first. Each event of the touch then goes to that same list, with the hit test done
 * again for every event. The list is emptied when the touch ends. dispatchMotion must run on the
 * stage's controller thread.
 */
package rs.lib.mp.display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.thread.ThreadController;
import rs.lib.mp.ui.UiManager;
import rs.lib.mp.ui.style.StyleManager;

/**
 * The root of the display objects, run by one thread's controller. A touch goes to the
 * interactive objects under it, the topmost first, and its moves and end to the same objects.
 */
public class Stage extends Container {
    private final ThreadController threadController;
    private final UiManager uiManager;
    private final StyleManager styleManager = new StyleManager();
    private final List<DisplayObject> touched = new ArrayList<>();

    public Stage(ThreadController threadController, UiManager uiManager) {
        this.threadController = threadController;
        this.uiManager = uiManager;
        // The stage is its own stage, so setStageTree hands it to everything added below.
        setStage(this);
    }

    @Override
    public ThreadController getThreadController() {
        return threadController;
    }

    public UiManager getUiManager() {
        return uiManager;
    }

    public StyleManager getStyleManager() {
        return styleManager;
    }

    public void dispatchMotion(RsMotionEvent e) {
        threadController.checkThread();
        if (e.isTouchBegin()) {
            // A begin throws away any list left by a touch that never ended.
            touched.clear();
            collectHits(this, e.getX(), e.getY());
            Collections.reverse(touched);
        }
        for (DisplayObject object : new ArrayList<>(touched)) {
            // Set before each object, so each object sees whether one above it already handled the
            // event.
            e.consumed = e.handled;
            object.handleMotion(e, object.hitTest(e.getX(), e.getY()));
        }
        if (e.isTouchEnd()) touched.clear();
    }

    private void collectHits(DisplayObject object, float x, float y) {
        // An invisible object hides its whole subtree from hits.
        if (!object.isVisible()) return;
        // An interactive container and its interactive children can all be collected for the same
        // touch.
        if (object.isInteractive() && object.hitTest(x, y)) touched.add(object);
        if (object instanceof Container) {
            for (DisplayObject child : ((Container) object).getChildren()) collectHits(child, x, y);
        }
    }
}
