/*
 * Stores the size given to setSize and reports it as width and height; both read 0 until setSize
 * runs.
 */
package kit.core.display;

import rs.lib.mp.display.DisplayObject;

/**
 * A rectangle of one colour.
 */
public class ColorBox extends DisplayObject {
    private float width;
    private float height;

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
