package core.lib.texture;

/**
 * A texture's RGBA pixels, one int a pixel in GL byte order, held for the renderer.
 */
public final class RgbaTexture {
    public final int[] pixels;
    public final int width;
    public final int height;
    public final String name;

    private RgbaTexture(int[] pixels, int width, int height, String name) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.name = name;
    }

    /**
     * The array is kept as given, not copied; its length is not checked against width times
     * height.
     */
    public static RgbaTexture fromPixels(int[] pixels, int width, int height, String name) {
        return new RgbaTexture(pixels, width, height, name);
    }
}
