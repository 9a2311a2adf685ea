package rs.lib.gl.ui;

import rs.lib.gl.controls.LayoutControl;

/**
 * A skin that lays out its parts to the size it is given.
 */
public class LayoutSprite extends LayoutControl {
    /**
     * The size given is the size it takes.
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // The actual size follows at once, without waiting for the posted layout; super.setSize
        // has already invalidated.
        setSizeInternal(width, height, false);
    }

    /**
     * Lays out now for the size just set.
     */
    public void apply() {
        validate();
    }
}
