package k.a.s

/**
 * A colour as hue (0..360), saturation and lightness (0..1).
 */
class Hsl {
    var h = 0f
    var s = 0f
    var l = 0f

    /**
     * The lightness.
     */
    fun b(): Float = l

    /**
     * Sets the lightness.
     */
    fun e(lightness: Float) {
        l = lightness
    }
}
