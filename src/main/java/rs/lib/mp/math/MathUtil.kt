package rs.lib.mp.math

object MathUtil {
    @JvmStatic
    fun interpolate(start: Int, end: Int, fraction: Float): Int {
        return (start + fraction * (end - start)).toInt()
    }
}
