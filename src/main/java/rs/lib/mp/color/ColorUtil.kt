package rs.lib.mp.color

import rs.lib.util.RandomUtil

/**
 * Colour helpers; colours are 0xRRGGBB.
 */
object ColorUtil {
    /**
     * One of the colours, at random.
     */
    fun pick(colors: IntArray): Int = RandomUtil.pick(colors)

    /**
     * A skin colour in a skin tone: each channel of the colour scaled by the tone's.
     */
    fun multiply(color: Int, tone: Int): Int {
        var result = 0
        for (shift in 0..16 step 8) {
            // Red, green and blue only, so alpha is dropped. A channel of 128 with a tone of 128
            // gives 64, and a tone of 255 keeps the colour.
            result = result or (((color shr shift and 0xff) * (tone shr shift and 0xff) / 255) shl shift)
        }
        return result
    }
}
