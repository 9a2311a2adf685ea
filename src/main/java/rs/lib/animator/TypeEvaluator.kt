/*
 * Gives the value at a fraction of the way from a start value to an end value.
 */
package rs.lib.animator

interface TypeEvaluator<T> {
    fun evaluate(fraction: Float, startValue: T, endValue: T): T
}
