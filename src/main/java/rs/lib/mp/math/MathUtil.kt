package rs.lib.mp.math

object MathUtil {
    @JvmStatic
    fun interpolate(start: Int, end: Int, fraction: Float): Int {
        // Truncated toward zero: 0 to 10 at 0.55 gives 5, not 6.
        return (start + fraction * (end - start)).toInt()
    }

    /**
     * Maps x from [x0, x1] to [y0, y1] along a line, clamped outside: y0 at or below x0, y1 at or
     * above x1.
     */
    fun mapClamped(x: Float, x0: Float, x1: Float, y0: Float, y1: Float): Float {
        if (x <= x0) return y0
        if (x >= x1) return y1
        // x 5 in [0, 10] to [100, 200] gives 150. With x0 equal to x1 the checks above always
        // return first, so no division by zero.
        return y0 + (x - x0) / (x1 - x0) * (y1 - y0)
    }

    /**
     * A trapezoid: y0 up to x0, rising to y1 at x1, y1 up to x2, falling to y0 at x3, y0 beyond.
     */
    fun trapezoid(x: Float, x0: Float, x1: Float, x2: Float, x3: Float, y0: Float, y1: Float): Float {
        return if (x <= x2) mapClamped(x, x0, x1, y0, y1) else mapClamped(x, x2, x3, y1, y0)
    }
}
