package rs.lib.mp.color

/**
 * A colour as hue (0..360), saturation and lightness (0..1).
 */
class Hsl {
    /**
     * Values are not clamped here; toRgb clamps the resulting channels.
     */
    var hue = 0f
    var saturation = 0f
    var lightness = 0f
}
