package yo.lib.gl.town.man

/**
 * Sizes of a growing child against an adult's, by age in years.
 */
object AnthropoUtil {
    /**
     * Ages ascend, and each scale array needs one entry per age.
     */
    private val AGES = floatArrayOf(0f, 1f, 2f, 5f, 10f, 15f, 18f)
    private val BODY_SCALES = floatArrayOf(0.3f, 0.45f, 0.52f, 0.66f, 0.84f, 0.97f, 1f)
    private val HEAD_SCALES = floatArrayOf(0.62f, 0.75f, 0.8f, 0.87f, 0.93f, 0.98f, 1f)

    private fun byAge(age: Float, scales: FloatArray): Float {
        // The first age at or past the given one; -1 past 18.
        val i = AGES.indexOfFirst { it >= age }
        // Age 0 or less takes the first scale; past 18 takes the last.
        if (i <= 0) return scales[if (i == 0) 0 else scales.lastIndex]
        // Linear between neighbours: at age 7 the body scale is 0.66 + (7-5)/(10-5)*(0.84-0.66) =
        // 0.732.
        return scales[i - 1] + (age - AGES[i - 1]) / (AGES[i] - AGES[i - 1]) * (scales[i] - scales[i - 1])
    }

    /**
     * The body's height against an adult's.
     */
    fun getInfantScaleForAge(age: Float): Float = byAge(age, BODY_SCALES)

    /**
     * The head's size against an adult's.
     */
    fun getInfantHeadScaleForAge(age: Float): Float = byAge(age, HEAD_SCALES)
}
