/*
 * Returns the input unchanged, so a tween keeps a constant speed.
 */
package rs.lib.animator

class LinearInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float = input
}
