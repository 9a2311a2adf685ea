/*
 * Checks how `TextureUtil` turns a 2×1 ARGB bitmap into RGBA int pixels and single-channel byte
 * pixels. Pixel 0 is opaque with red 0x80, green 0x20 and blue 0x40. Pixel 1 is fully transparent.
 */
package rs.lib.gl

import android.graphics.Bitmap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class TextureUtilTest {
    private val bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888).apply {
        setPixel(0, 0, 0xFF802040.toInt())
        setPixel(1, 0, 0x00000000)
    }

    /**
     * Writes the int in native byte order, so the expected arrays list bytes in their memory
     * order. On a little-endian host, 0xFF402080 reads back as 80 20 40 FF.
     */
    private fun bytes(pixel: Int) = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(pixel).array()

    @Test
    fun convertsToRgbaWithTheBlendColour() {
        val white = TextureUtil.createTexture(bitmap, "white")
        assertArrayEquals(byteArrayOf(0x80.toByte(), 0x20, 0x40, 0xFF.toByte()), bytes(white.pixels[0]))
        // Blending with 0x80FF00 scales each channel by the blend colour's matching byte. Red
        // becomes 0x80×0x80/0xFF ≈ 0x40, green keeps 0x20, and blue becomes 0. Alpha stays 0xFF.
        val grey = TextureUtil.createRgbaTexture(bitmap, "grey", 0x80FF00)
        assertArrayEquals(byteArrayOf(0x40, 0x20, 0, 0xFF.toByte()), bytes(grey.pixels[0]))
        assertArrayEquals(byteArrayOf(0, 0, 0, 0), bytes(grey.pixels[1]))
    }

    @Test
    fun extractsChannels() {
        val alpha = TextureUtil.createChannelTexture(bitmap, TextureUtil.alphaChannel, "alpha")
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0), alpha.pixels)
        val red = TextureUtil.createChannelTexture(bitmap, TextureUtil.redChannel, "red")
        assertArrayEquals(byteArrayOf(0x80.toByte(), 0), red.pixels)
        // Channel index 3 is expected to throw a `RuntimeException`.
        assertThrows(RuntimeException::class.java) { TextureUtil.createChannelTexture(bitmap, 3, "blue") }
    }
}
