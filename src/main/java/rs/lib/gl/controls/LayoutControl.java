package rs.lib.gl.controls;

import rs.lib.animator.Animator;
import rs.lib.animator.ObjectAnimator;
import rs.lib.mp.display.Container;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.RsMotionEvent;

/**
 * A container that lays itself out. An explicit size (NaN for none) is what its owner asks for;
 * the actual size is what doLayout settles on. invalidate marks it for layout, done on validate,
 * which the thread runs soon on its own while the control is on stage.
 */
public class LayoutControl extends Container {
    public final Signal<Event> onResize = new Signal<>();
    public final Signal<RsMotionEvent> onMotion = new Signal<>();

    protected float explicitWidth = Float.NaN;
    protected float explicitHeight = Float.NaN;
    protected float actualWidth;
    protected float actualHeight;
    protected boolean supportsRtl;
    protected boolean myIsFocused;

    private boolean myIsValid;
    private boolean myValidatePosted;
    private boolean myIsInitialized;
    private boolean myIsInteractive = true;
    private boolean myIsHit;
    private float myTargetAlpha = Float.NaN;
    private ObjectAnimator myAlphaTween;

    public LayoutControl() {
    }

    public final void init() {
        // doInit runs at most once, however often the control joins the stage.
        if (myIsInitialized) return;
        myIsInitialized = true;
        doInit();
    }

    protected void doInit() {
    }

    public final boolean isInitialized() {
        return myIsInitialized;
    }

    @Override
    protected void doStageAdded() {
        init();
        // invalidate cannot post while off stage, so a pending layout is posted on arrival.
        if (!myIsValid) postValidate();
    }

    @Override
    public float getWidth() {
        return actualWidth;
    }

    @Override
    public float getHeight() {
        return actualHeight;
    }

    public void setWidth(float width) {
        setSize(width, explicitHeight);
    }

    public void setHeight(float height) {
        setSize(explicitWidth, height);
    }

    @Override
    public void setSize(float width, float height) {
        // same() treats NaN as equal to NaN, since NaN == NaN is false; without it, setting NaN
        // again would invalidate every time.
        if (same(explicitWidth, width) && same(explicitHeight, height)) return;
        explicitWidth = width;
        explicitHeight = height;
        invalidate();
    }

    private static boolean same(float a, float b) {
        return a == b || (Float.isNaN(a) && Float.isNaN(b));
    }

    /**
     * Sets the actual size, telling onResize when it changes; invalidate asks for a layout too.
     */
    protected void setSizeInternal(float width, float height, boolean invalidate) {
        // An unchanged size sends no resize event.
        if (actualWidth == width && actualHeight == height) return;
        actualWidth = width;
        actualHeight = height;
        if (invalidate) invalidate();
        // This fires after the size is stored, so listeners read the new size.
        onResize.dispatch(new Event("resize"));
    }

    public void invalidate() {
        myIsValid = false;
        if (getStage() != null) postValidate();
    }

    public void invalidateAll() {
        invalidate();
        for (DisplayObject child : getChildren()) {
            if (child instanceof LayoutControl) ((LayoutControl) child).invalidateAll();
        }
    }

    private void postValidate() {
        // The flag folds many invalidations into one posted validate.
        if (myValidatePosted) return;
        myValidatePosted = true;
        getThreadController().post(() -> {
            // This is cleared before validate, so an invalidate during layout posts another round.
            myValidatePosted = false;
            // A control disposed before the post runs is not laid out.
            if (!isDisposed()) validate();
            return kotlin.Unit.INSTANCE;
        });
    }

    public final void validate() {
        if (myIsValid) return;
        // This is set before doLayout, so an invalidate from within doLayout marks the control
        // invalid again.
        myIsValid = true;
        doLayout();
    }

    protected void doLayout() {
        // A NaN explicit size counts as 0.
        setSizeInternal(Float.isNaN(explicitWidth) ? 0 : explicitWidth, Float.isNaN(explicitHeight) ? 0 : explicitHeight, false);
    }

    @Override
    public boolean isInteractive() {
        return myIsInteractive;
    }

    public void setInteractive(boolean interactive) {
        myIsInteractive = interactive;
    }

    /**
     * Whether the touch that began on this control is over it now.
     */
    public boolean isHit() {
        return myIsHit;
    }

    @Override
    protected void handleMotion(RsMotionEvent e, boolean hit) {
        myIsHit = hit;
        onMotion.dispatch(e);
    }

    /**
     * Fades alpha to the value: shown as the fade starts, hidden once it has faded out.
     */
    public void setTargetAlpha(float value) {
        // The target starts as NaN, which equals nothing, so the first call always tweens.
        if (myTargetAlpha == value) return;
        myTargetAlpha = value;
        ObjectAnimator tween = myAlphaTween;
        // The running tween is cancelled so that two tweens never drive alpha at once.
        if (tween != null && tween.isRunning()) tween.cancel();
        // The control is shown before a fade-in so that the fade can be seen.
        if (value > 0) setVisible(true);
        tween = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), value);
        tween.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {}
            public void onAnimationEnd(Animator animation) {
                // This checks the current target, so a newer non-zero target keeps the control
                // shown.
                if (myTargetAlpha == 0 && getAlpha() == 0) setVisible(false);
            }
            public void onAnimationCancel(Animator animation) {}
            public void onAnimationRepeat(Animator animation) {}
        });
        myAlphaTween = tween;
        tween.start();
    }
}
