/*
 * Truncates both ends to Int, then passes them with the fraction to MathUtil.interpolate.
 */
package rs.lib.animator

import rs.lib.mp.math.MathUtil

class IntEvaluator2 : TypeEvaluator<Any> {
    override fun evaluate(fraction: Float, startValue: Any, endValue: Any): Any {
        return MathUtil.interpolate((startValue as Number).toInt(), (endValue as Number).toInt(), fraction)
    }
}
