/*
 * Holds one font size, which TextField uses for both character width and line height.
 */
package kit.core.display.text;

public final class FontStyle {
    public final float size;

    public FontStyle(float size) {
        this.size = size;
    }
}
