/*
 * A control that shows a skin behind optional content and sizes itself from that content. The skin
 * is chosen lazily: the skin setters and setPressed mark it invalid, and doLayout or getSkin calls
 * updateSkin, which picks the focused, pressed or default skin and inserts it as the bottom child.
 * doLayout also stretches the skin across the control plus its horizontal padding. An IndexHolder
 * switches a HighlightSkin default skin into dense mode, checked again whenever the index or the
 * world transform changes.
 */
package rs.lib.gl.controls;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class SkinnedControl extends LayoutControl {
    public float paddingLeft = 0;
    public float paddingRight = 0;

    protected DisplayObject myDefaultSkin;
    protected DisplayObject myDownSkin;
    protected DisplayObject myFocusedSkin;
    protected DisplayObject skin;

    private   LayoutControl myContent;
    protected boolean       myIsPressed = false;
    /**
     * Set when the skin must be picked again; cleared by updateSkin.
     */
    public    boolean       myIsInvalidSkin = false;
    private   boolean       myIsInLayout = false;
    /**
     * Content resizes caused by this control's own doLayout are ignored so they do not invalidate
     * it again.
     */
    private EventListener onContentResize = new EventListener<Event>() {
        public void onEvent(Event event) {
            if (myIsInLayout) return;
            invalidate();
        }
    };

    /**
     * Its index, together with this control's world transform, decides dense mode of a
     * HighlightSkin default skin.
     */
    private IndexHolder myHudReadConflict;

    /**
     * Package-private constructor without content; setContent can add content later.
     */
    SkinnedControl() {
        this(null);
    }

    public SkinnedControl(LayoutControl content) {
        if (content != null) setContent(content);
    }


    private EventListener<Event> onConflictChange = (e) -> handleConflictChange(e);

    private void handleConflictChange(Event e) {
        reflectHudConflict();
    }


    private void reflectHudConflict() {
        IndexHolder conflict = myHudReadConflict;
        if(conflict == null) return;

        DisplayObject defaultSkin = myDefaultSkin;
        // Only a HighlightSkin default skin is affected, and one with normal alpha 0 is left as
        // is; an unset NaN alpha is unequal to 0 and goes on.
        if(!(defaultSkin instanceof HighlightSkin)) return;

        HighlightSkin highlightSkin = (HighlightSkin)defaultSkin;
        if(highlightSkin.getNormalAlpha() == 0) return;

        // Dense applies when an index is set and myWorldTransform[5] plus the height exceeds it,
        // e.g. 500 + 40 = 540 > 520; index -1 never gives dense.
        boolean dense = (conflict.getIndex() != -1 && myWorldTransform[5] + getHeight() > conflict.getIndex());
        highlightSkin.setDense(dense);
    }

    protected void doLayout() {
        myIsInLayout = true;
        float w = explicitWidth;
        float h = explicitHeight;
        if(myContent != null) {
            // An explicit width or height, NaN when unset, is pushed to the content, and the
            // control takes whatever size the validated content ends up with.
            if(!Float.isNaN(w)) myContent.setWidth(w);
            if(!Float.isNaN(h)) myContent.setHeight(h);
            myContent.validate();
            w = myContent.getWidth();
            h = myContent.getHeight();
            setSizeInternal(w, h, false);
        }
        else {
            // Without content, subclasses size the control in doContentLayout.
            doContentLayout();
        }
        if(myIsInvalidSkin) {
            updateSkin();
        }

        // In right-to-left locales, when supported, the skin shifts left by the right padding
        // instead of the left padding.
        boolean flip = supportsRtl && rs.lib.mp.locale.LocaleManager.isRtl;
        DisplayObject skin = this.skin;
        if(skin != null) {
            // E.g. paddingLeft 8, paddingRight 4 and width 100 put the skin at x -8, or -4 when
            // flipped, and 112 wide, reaching past the control on both sides.
            float dx = flip ? -paddingRight : -paddingLeft;
            skin.setX(dx);
            rs.lib.gl.ui.UiUtil.INSTANCE.setSize(skin, actualWidth + (paddingLeft + paddingRight), actualHeight);
            if(skin instanceof rs.lib.gl.ui.LayoutSprite) {
                ((rs.lib.gl.ui.LayoutSprite)skin).apply();
            }
        }
        myIsInLayout = false;
    }

    protected void doContentLayout() {
    }

    /**
     * Later checks win, so focus beats pressed and pressed beats default; a missing down or
     * focused skin falls back to the earlier choice.
     */
    protected DisplayObject doPickSkin() {
        DisplayObject s = myDefaultSkin;
        if(myIsPressed && myDownSkin != null) s = myDownSkin;
        if(myIsFocused && myFocusedSkin != null) s = myFocusedSkin;
        return s;
    }

    public LayoutControl getContent() {
        return myContent;
    }

    public DisplayObject getDefaultSkin() {
        return myDefaultSkin;
    }

    public DisplayObject getSkin() {
        // The skin is resolved lazily here, so the result is current even before the next layout.
        if (myIsInvalidSkin) updateSkin();
        return skin;
    }

    public void invalidate() {
        super.invalidate();
        // Content is invalidated too so both lay out again together.
        LayoutControl content = getContent();
        if(content != null) content.invalidate();
    }

    public void invalidateAll() {
        super.invalidateAll();
        invalidateSkin();
    }

    public void invalidateSkin() {
        myIsInvalidSkin = true;
        invalidate();
    }

    public boolean isPressed() {
        return myIsPressed;
    }

    public void setContent(LayoutControl content) {
        if(myContent == content) return;
        if(myContent != null) {
            myContent.onResize.remove(onContentResize);
            removeChild(myContent);
        }

        myContent = content;

        if(myContent != null) {
            addChild(myContent);
            myContent.onResize.add(onContentResize);
        }

        invalidate();
    }

    public void setDefaultSkin(DisplayObject v) {
        if(myDefaultSkin == v) return;
        myDefaultSkin = v;
        myIsInvalidSkin = true;
        invalidate();
    }

    public void setDownSkin(DisplayObject v) {
        myDownSkin = v;
        myIsInvalidSkin = true;
        invalidate();
    }

    public void setFocusedSkin(DisplayObject v) {
        myFocusedSkin = v;
        myIsInvalidSkin = true;
        invalidate();
    }

    public void setHudReadConflict(IndexHolder indexHolder) {
        IndexHolder h = myHudReadConflict;
        if(h == indexHolder) return;

        if(h != null) {
            h.changeSignal.remove(onConflictChange);
        }

        myHudReadConflict = indexHolder;

        if(indexHolder == null) return;
        indexHolder.changeSignal.add(onConflictChange);
        // Applies the current index right away instead of waiting for its next change.
        reflectHudConflict();
    }

    public void setPressed(boolean v) {
        if(myIsPressed == v) return;
        myIsPressed = v;
        // The current skin is told first so a Pressable skin can animate, then invalidateSkin lets
        // a separate down skin be picked at the next layout.
        DisplayObject s = skin;
        if(s instanceof Pressable) {
            ((Pressable)s).setPressed(v);
        }
        invalidateSkin();
    }

    protected void updateSkin() {
        // Cleared first, so a call that finds the same skin still counts as resolved.
        myIsInvalidSkin = false;
        DisplayObject s = doPickSkin();

        DisplayObject currentSkin = this.skin;
        if(currentSkin == s) return;
        if(currentSkin != null) removeChild(currentSkin);
        this.skin = s;

        // The new skin is synced to the current pressed state before it is shown.
        if(skin instanceof Pressable) {
            ((Pressable)s).setPressed(myIsPressed);
        }
        // Index 0 keeps the skin behind the content and the other children.
        if(skin != null) addChildAt(skin, 0);
    }

    protected void updateWorldTransform() {
        super.updateWorldTransform();
        // Every world transform update re-checks dense mode, so moving the control past the index
        // can toggle it.
        reflectHudConflict();
    }
}
