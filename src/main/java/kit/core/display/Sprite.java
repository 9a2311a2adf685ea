/*
 * A Container that also carries a texture name and a size. The constructor sets both, and setSize
 * changes only the size. AppGraphics.Icons.createSprite builds one at an image's pixel size.
 */
package kit.core.display;

import rs.lib.mp.display.Container;

/**
 * A picture on the stage: its texture's name and size, and what it holds.
 */
public class Sprite extends Container {
    private String textureName;
    private float width;
    private float height;

    /**
     * Leaves the texture name null and the size at 0 by 0.
     */
    public Sprite() {
    }

    public Sprite(String textureName, float width, float height) {
        this.textureName = textureName;
        this.width = width;
        this.height = height;
    }

    public String getTextureName() {
        return textureName;
    }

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
