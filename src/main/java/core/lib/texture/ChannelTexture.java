package core.lib.texture;

/**
 * A one-channel texture (alpha or red), one byte a pixel, held for the renderer.
 */
public final class ChannelTexture {
    public final byte[] pixels;
    public final int width;
    public final int height;
    public final String name;

    private ChannelTexture(byte[] pixels, int width, int height, String name) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.name = name;
    }

    /**
     * The array is kept as given, not copied; its length is not checked against width times
     * height.
     */
    public static ChannelTexture fromBytes(byte[] pixels, int width, int height, String name) {
        return new ChannelTexture(pixels, width, height, name);
    }
}
