/*
 * Converts between packed RGB and HSL with the hexagonal chroma formulas. fromRgb fills the holder
 * it is given and returns it; toRgb only reads its holder.
 */
package rs.lib.mp.color

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Colours between RGB (0xRRGGBB) and HSL.
 */
object HslUtil {
    /**
     * The colour into the HSL holder, which is returned.
     */
    fun fromRgb(rgb: Int, hsl: Hsl): Hsl {
        val r = (rgb shr 16 and 0xff) / 255f
        val g = (rgb shr 8 and 0xff) / 255f
        val b = (rgb and 0xff) / 255f
        val high = max(r, max(g, b))
        val low = min(r, min(g, b))
        val delta = high - low
        hsl.lightness = (high + low) / 2
        // Grey gives 0. Otherwise the range is divided by 1 - |2L - 1|: pure red 0xff0000 gives L
        // 0.5, S 1, hue 0.
        hsl.saturation = if (delta == 0f) 0f else delta / (1 - abs(2 * hsl.lightness - 1))
        hsl.hue = when {
            delta == 0f -> 0f
            // mod keeps the hue in 0..360 when g < b: a ratio of -1 becomes 5, so the hue is 300.
            high == r -> 60 * (((g - b) / delta).mod(6f))
            high == g -> 60 * ((b - r) / delta + 2)
            else -> 60 * ((r - g) / delta + 4)
        }
        return hsl
    }

    /**
     * The RGB colour of the HSL holder.
     */
    fun toRgb(hsl: Hsl): Int {
        val chroma = (1 - abs(2 * hsl.lightness - 1)) * hsl.saturation
        val x = chroma * (1 - abs((hsl.hue / 60).mod(2f) - 1))
        val m = hsl.lightness - chroma / 2
        // Picks one of six 60-degree sectors for the channel order; a hue of 360 wraps to sector
        // 0.
        val (r, g, b) = when ((hsl.hue / 60).toInt().mod(6)) {
            0 -> Triple(chroma, x, 0f)
            1 -> Triple(x, chroma, 0f)
            2 -> Triple(0f, chroma, x)
            3 -> Triple(0f, x, chroma)
            4 -> Triple(x, 0f, chroma)
            else -> Triple(chroma, 0f, x)
        }
        // Adds the lightness offset, then rounds and clamps each channel to 0..255.
        fun channel(v: Float) = ((v + m) * 255).roundToInt().coerceIn(0, 255)
        return channel(r) shl 16 or (channel(g) shl 8) or channel(b)
    }
}
