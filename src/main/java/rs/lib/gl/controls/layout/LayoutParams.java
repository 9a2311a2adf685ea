package rs.lib.gl.controls.layout;

/**
 * What the owner asks of a layout: the explicit size, NaN where there is none.
 */
public final class LayoutParams {
    /**
     * NaN means the layout sizes to its children.
     */
    public float width = Float.NaN;
    public float height = Float.NaN;
}
