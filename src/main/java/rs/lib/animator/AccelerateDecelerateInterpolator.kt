package rs.lib.animator

import kotlin.math.PI
import kotlin.math.cos

/**
 * Starts and ends slowly, fastest in the middle.
 */
class AccelerateDecelerateInterpolator : TimeInterpolator {
    /**
     * Half a cosine wave: input 0 gives 0, 0.5 gives 0.5, and 1 gives 1.
     */
    override fun getInterpolation(input: Float): Float = (cos((input + 1) * PI) / 2.0 + 0.5).toFloat()
}
