package rs.lib.gl.controls;

import kit.core.display.text.FontStyle;

/**
 * The theme of the stage's controls: its font styles.
 */
public final class RsThemeImpl {
    private final FontStyle smallFontStyle;

    public RsThemeImpl(float dpScale) {
        // The small font is 12 scaled by dpScale: a dpScale of 2 gives 24.
        smallFontStyle = new FontStyle(12 * dpScale);
    }

    public FontStyle getSmallFontStyle() {
        return smallFontStyle;
    }
}
