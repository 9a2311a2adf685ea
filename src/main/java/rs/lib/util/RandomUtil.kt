package rs.lib.util

import kotlin.random.Random

/**
 * Random picks.
 */
object RandomUtil {
    /**
     * An index picked at random, each as likely as its weight; the last index when all weigh 0.
     */
    fun weightedIndex(weights: FloatArray): Int {
        // left is in [0, sum): weights 1 and 3 give index 1 three times in four.
        var left = Random.nextFloat() * weights.sum()
        var last = weights.lastIndex
        for (i in weights.indices) {
            // Weights at or below 0 are never picked while any weight is positive.
            if (weights[i] <= 0) continue
            last = i
            if (left < weights[i]) return i
            left -= weights[i]
        }
        return last
    }

    /**
     * One of the values, at random.
     */
    fun pick(values: IntArray): Int = values[Random.nextInt(values.size)]
}
