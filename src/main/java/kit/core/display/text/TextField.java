/*
 * Holds text that is never null, a font style, and a maximum width that stays NaN (no wrapping)
 * until it is set. Width is the longest line, capped at the maximum. Height is the number of
 * lines, wrapped ones included, times 1.2 font sizes.
 */
package kit.core.display.text;

import rs.lib.mp.display.DisplayObject;

/**
 * A line of text. It measures as its font would: a character half as wide as the font is high,
 * wrapped to lines at the maximum width.
 */
public class TextField extends DisplayObject {
    private String text = "";
    private FontStyle fontStyle = new FontStyle(16);
    private float maxWidth = Float.NaN;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    private float lineWidth(String line) {
        return line.length() * fontStyle.size / 2;
    }

    private int lineCount() {
        int count = 0;
        // The -1 limit keeps trailing empty lines, so "a\n" counts as two lines.
        for (String line : text.split("\n", -1)) {
            float width = lineWidth(line);
            count += Float.isNaN(maxWidth) || width <= maxWidth ? 1 : (int) Math.ceil(width / maxWidth);
        }
        return count;
    }

    @Override
    public float getWidth() {
        float width = 0;
        for (String line : text.split("\n", -1)) width = Math.max(width, lineWidth(line));
        return Float.isNaN(maxWidth) ? width : Math.min(width, maxWidth);
    }

    @Override
    public float getHeight() {
        // With font 16, "Greenwich" is 9 × 8 = 72 wide; at maxWidth 50 it takes ceil(72 / 50) = 2
        // lines, so its height is 2 × 16 × 1.2 = 38.4 and its width is 50. Empty text is 0 high.
        return text.isEmpty() ? 0 : lineCount() * fontStyle.size * 1.2f;
    }
}
