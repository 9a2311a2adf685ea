package rs.lib.mp.w

import rs.lib.util.g_2

/**
 * Colour helpers; colours are 0xRRGGBB.
 */
object a {
    /**
     * One of the colours, at random.
     */
    fun l(colors: IntArray): Int = g_2.e(colors)

    /**
     * A skin colour in a skin tone: each channel of the colour scaled by the tone's.
     */
    fun j(color: Int, tone: Int): Int {
        var result = 0
        for (shift in 0..16 step 8) {
            result = result or (((color shr shift and 0xff) * (tone shr shift and 0xff) / 255) shl shift)
        }
        return result
    }
}
