/*
 * A tappable icon-and-label control. The constructor puts a row layout (gap 4, items centred
 * vertically) in as the content and routes motion to onTouch. Touch phases drive the pressed
 * state, and a touch end that is still pressed and over the button sends one click event. The
 * label is created on first use through requireLabel, which setTitle and setSize both go through.
 * doLayout validates the row, then raises the height to minHeight, and hitTestLocal widens the hit
 * area out to the minimum touch size.
 */
package rs.lib.gl.controls;

import kit.core.display.Sprite;
import kit.core.display.text.FontStyle;
import kit.core.display.text.TextField;
import rs.lib.gl.controls.layout.LayoutSkin;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.RsMotionEvent;

/**
 * A button with no body of its own: an icon and a label in a row. With autoSkin it gets a
 * highlight skin that shows only while pressed. A tap that ends on it tells onClick; its touch
 * area is at least minTouchWidth by minTouchHeight.
 */
public class TransparentButton extends SkinnedControl {
    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_SMALL = 1;

    public final Signal<Event> onClick = new Signal<>();
    public boolean autoSkin;

    private final LayoutContainer row;
    private Sprite icon;
    private TextField label;
    private String pressEffect;
    /**
     * The style the current size gives the label; setSize compares against it by identity to tell
     * a size style from one the caller set.
     */
    private FontStyle sizeFontStyle = new FontStyle(16);
    private float minHeight;
    private float minTouchWidth;
    private float minTouchHeight;

    public TransparentButton() {
        super(null);
        LayoutSkin layout = new LayoutSkin();
        layout.setGap(4);
        layout.setVerticalAlign(LayoutSkin.ALIGN_CENTER);
        row = new LayoutContainer(layout);
        setContent(row);
        onMotion.add(this::onTouch);
    }

    @Override
    protected void doInit() {
        // Runs only with autoSkin set and no default skin yet, so a skin set earlier is kept; this
        // one is invisible at rest and 0.2 alpha while pressed.
        if (autoSkin && getDefaultSkin() == null) {
            HighlightSkin skin = new HighlightSkin();
            skin.setNormalAlpha(0);
            skin.setPressedAlpha(0.2f);
            setDefaultSkin(skin);
        }
    }

    private void onTouch(RsMotionEvent e) {
        // Every phase is marked handled, not only the ones that change the state.
        e.handled = true;
        if (e.isTouchBegin()) {
            setPressed(true);
        } else if (e.isTouchMove()) {
            // A move keeps the button pressed only while it is over it, so dragging off unpresses
            // it and dragging back presses it again.
            setPressed(isHit());
        } else if (e.isTouchEnd()) {
            // Read before setPressed(false) clears the flag; an end outside, or after the pointer
            // slid off, gives no click.
            boolean click = isPressed() && isHit();
            setPressed(false);
            if (click) onClick.dispatch(new Event("click"));
        }
    }

    @Override
    public void setPressed(boolean v) {
        super.setPressed(v);
        // Only the "alpha" effect dims the button, to half while pressed; any other value leaves
        // alpha untouched.
        if ("alpha".equals(pressEffect)) setAlpha(v ? 0.5f : 1f);
    }

    public void setPressEffect(String effect) {
        pressEffect = effect;
    }

    /**
     * Kept for pointers that hover; touches don't.
     */
    public void setHoverEffect(String effect) {
    }

    public TextField getLabel() {
        return label;
    }

    /**
     * Creates the label once, with the current size's style, and adds it at the end of the row,
     * after any icon.
     */
    public TextField requireLabel() {
        if (label == null) {
            label = new TextField();
            label.setFontStyle(sizeFontStyle);
            row.addChild(label);
        }
        return label;
    }

    public void setTitle(String title) {
        requireLabel().setText(title);
        // Both are invalidated because new text can change the row's size and so the button's.
        row.invalidate();
        invalidate();
    }

    public void setIcon(Sprite icon) {
        // Setting the same icon again does nothing, so it is not removed and added back.
        if (this.icon == icon) return;
        if (this.icon != null) row.removeChild(this.icon);
        this.icon = icon;
        // Index 0 keeps the icon ahead of the label.
        if (icon != null) row.addChildAt(icon, 0);
    }

    public void setSize(int size) {
        TextField label = requireLabel();
        // Any size other than SIZE_SMALL gives 16.
        FontStyle style = new FontStyle(size == SIZE_SMALL ? 12 : 16);
        // A font style that the caller gave the label stays; only the size's own one is replaced.
        if (label.getFontStyle() == sizeFontStyle) label.setFontStyle(style);
        // Kept so a label created later, and the next setSize, use this style.
        sizeFontStyle = style;
        row.invalidate();
    }

    public void setPadding(float padding) {
        // Only the left and right padding are set; top and bottom keep their values.
        paddingLeft = padding;
        paddingRight = padding;
        invalidate();
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
        invalidate();
    }

    public float getMinTouchWidth() {
        return minTouchWidth;
    }

    public void setMinTouchWidth(float value) {
        minTouchWidth = value;
    }

    public float getMinTouchHeight() {
        return minTouchHeight;
    }

    public void setMinTouchHeight(float value) {
        minTouchHeight = value;
    }

    @Override
    protected void doLayout() {
        // The row is validated before the base layout runs.
        row.validate();
        super.doLayout();
        // Only the height is raised: actualHeight 30 with minHeight 48 gives 48; a taller button
        // keeps its height.
        setSizeInternal(actualWidth, Math.max(actualHeight, minHeight), false);
    }

    @Override
    protected boolean hitTestLocal(float x, float y) {
        // The shortfall is split between the two sides: width 30 with minTouchWidth 48 gives 9
        // each side, so x from -9 to 39 hits; a wider button gets 0.
        float extraX = Math.max(0, minTouchWidth - getWidth()) / 2;
        float extraY = Math.max(0, minTouchHeight - getHeight()) / 2;
        return x >= -extraX && x < getWidth() + extraX && y >= -extraY && y < getHeight() + extraY;
    }
}
