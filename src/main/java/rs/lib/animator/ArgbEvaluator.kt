package rs.lib.animator

import rs.lib.mp.math.MathUtil

/**
 * Tweens a colour channel by channel (alpha, red, green, blue, one byte each).
 */
class ArgbEvaluator : TypeEvaluator<Any> {
    override fun evaluate(fraction: Float, startValue: Any, endValue: Any): Any {
        val start = startValue as Int
        val end = endValue as Int
        var result = 0
        // Shifts 0, 8, 16 and 24 cover blue, green, red and alpha, and each byte is tweened on its
        // own.
        for (shift in 0..24 step 8) {
            val channel = MathUtil.interpolate(start shr shift and 0xff, end shr shift and 0xff, fraction)
            result = result or (channel shl shift)
        }
        return result
    }
}
