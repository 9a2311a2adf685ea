package rs.lib.gl.ui;

import rs.lib.gl.controls.LayoutControl;

/**
 * A skin that lays out its parts to the size it is given.
 */
public class LayoutSprite extends LayoutControl {
    /**
     * Lays out now for the size just set.
     */
    public void apply() {
        validate();
    }
}
