/*
 * Checks keyframe sets built from evenly spaced values. Fractions between keyframes are
 * interpolated, and fractions outside 0..1 extrapolate along the first or last interval. A set
 * evaluator replaces the interpolation, and copies don't share keyframes.
 */
package rs.lib.animator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class KeyframeSetTest {
    /**
     * Returns the interval's end value, which shows that the set uses the evaluator instead of its
     * own arithmetic.
     */
    private val takeEnd = object : TypeEvaluator<Any> {
        override fun evaluate(fraction: Float, startValue: Any, endValue: Any): Any = endValue
    }

    @Test
    fun floatSetInterpolatesAndExtrapolates() {
        val set = KeyframeSet.ofFloat(0f, 10f, 30f) as FloatKeyframeSet
        assertEquals(0f, set.evaluateFloat(0f), 1e-4f)
        assertEquals(5f, set.evaluateFloat(0.25f), 1e-4f)
        assertEquals(10f, set.evaluateFloat(0.5f), 1e-4f)
        // Three values place keyframes at 0, 0.5 and 1, so 0.75 is half way from 10 to 30, giving
        // 20.
        assertEquals(20f, set.evaluateFloat(0.75f), 1e-4f)
        // At 1.5 the last interval's rise of 20 per half continues one more half past 30, giving
        // 50. At -0.5 the first interval runs backwards to -10.
        assertEquals(50f, set.evaluateFloat(1.5f), 1e-4f)
        assertEquals(-10f, set.evaluateFloat(-0.5f), 1e-4f)
        assertEquals(3f, KeyframeSet.ofFloat(2f, 4f).getValue(0.5f))
        set.typeEvaluator = takeEnd
        assertEquals(10f, set.evaluateFloat(0.25f), 1e-4f)
    }

    @Test
    fun longSetInterpolatesAndExtrapolates() {
        val set = KeyframeSet.ofLong(0, 10, 30) as LongKeyframeSet
        assertEquals(5L, set.getLongValue(0.25f))
        assertEquals(20L, set.getLongValue(0.75f))
        assertEquals(30L, set.getLongValue(1f))
        assertEquals(50L, set.getLongValue(1.5f))
        assertEquals(-10L, set.getLongValue(-0.5f))
        assertEquals(70L, KeyframeSet.ofLong(100, 40).getValue(0.5f))
        set.typeEvaluator = takeEnd
        assertEquals(10L, set.getLongValue(0.25f))
    }

    @Test
    fun objectSetNeedsAnEvaluator() {
        val set = KeyframeSet.ofObject("a", "b", "c")
        // Object values have no built-in interpolation, so evaluating before an evaluator is set
        // throws.
        assertThrows(IllegalStateException::class.java) { set.getValue(0.5f) }
        set.typeEvaluator = takeEnd
        assertEquals("b", set.getValue(0.25f))
        assertEquals("c", set.getValue(0.75f))
    }

    @Test
    fun copiesAreIndependent() {
        val set = KeyframeSet.ofFloat(1f, 2f, 3f)
        val copy = set.copy()
        copy.keyframes[0].setBoxedValue(100f)
        assertEquals(1f, set.keyframes[0].boxedValue)
        assertEquals(100f, copy.keyframes[0].boxedValue)
        val longs = KeyframeSet.ofLong(5)
        val longCopy = longs.copy()
        // For a single value, the original's first keyframe reports no value set, while the copy's
        // first keyframe does.
        assertEquals(false, longs.keyframes[0].hasValueSet())
        assertEquals(true, longCopy.keyframes[0].hasValueSet())
    }
}
