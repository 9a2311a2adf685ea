/*
 * Tweens two numbers as floats: fraction 0.25 from 10 to 20 gives 12.5.
 */
package rs.lib.animator

class FloatEvaluator : TypeEvaluator<Any> {
    override fun evaluate(fraction: Float, startValue: Any, endValue: Any): Any {
        val start = (startValue as Number).toFloat()
        return start + fraction * ((endValue as Number).toFloat() - start)
    }
}
