package rs.lib.mp.ui;

/**
 * The look of the stage's controls: the theme, and pixels per dp.
 */
public final class UiManager {
    private final Object theme;
    private final float dpScale;

    /**
     * dpScale is pixels per dp; the theme is kept as given.
     */
    public UiManager(Object theme, float dpScale) {
        this.theme = theme;
        this.dpScale = dpScale;
    }

    public Object getTheme() {
        return theme;
    }

    public float getDpScale() {
        return dpScale;
    }
}
