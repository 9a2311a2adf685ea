/*
 * Tweens Longs and truncates the step: fraction 0.5 from 0 to 3 gives 1.
 */
package rs.lib.animator

class LongEvaluator : TypeEvaluator<Any> {
    override fun evaluate(fraction: Float, startValue: Any, endValue: Any): Any {
        val start = (startValue as Number).toLong()
        return start + (fraction * ((endValue as Number).toLong() - start)).toLong()
    }
}
