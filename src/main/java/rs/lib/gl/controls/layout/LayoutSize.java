package rs.lib.gl.controls.layout;

/**
 * The size a layout comes to.
 */
public final class LayoutSize {
    /**
     * Filled in by LayoutAlgorithm.layout; read it only after that call.
     */
    public float width;
    public float height;
}
