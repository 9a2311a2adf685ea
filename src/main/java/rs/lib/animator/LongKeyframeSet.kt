/*
 * Maps an animation fraction to a long value by interpolating between long keyframes. With exactly
 * two keyframes, the endpoints are read on the first call and reused on every later call. With
 * more, fractions at or below zero extend the first interval, fractions at or above one extend the
 * last, and others are placed between the two keyframes that surround them. Without a type
 * evaluator the interpolation is linear; otherwise the evaluator's numeric result is converted to
 * a long.
 */
package rs.lib.animator

import rs.lib.animator.Keyframe.LongKeyframe

class LongKeyframeSet(vararg keyframes: LongKeyframe?) : KeyframeSet(*keyframes) {
    /**
     * Turns false once the two-keyframe start, end and delta are cached; they are not read again
     * after that.
     */
    private var mFirstTime = true
    private var mStartValue: Long = 0
    private var mEndValue: Long = 0
    private var mDeltaValue: Long = 0

    /**
     * Returns the long result of getLongValue as a boxed value.
     */
    override fun getValue(fraction: Float): Any {
        return getLongValue(fraction)
    }

    override fun copy(): LongKeyframeSet {
        // Builds the new set from copies of each keyframe, and its cached endpoints start unset.
        val newKeyframes = keyframes
            .map { it.copy() as LongKeyframe }
            .toTypedArray()
        return LongKeyframeSet(*newKeyframes)
    }

    fun getLongValue(fraction: Float): Long {
        val evaluator = this.typeEvaluator
        // The two keyframes' own fractions are ignored here. For example, start 100, end 300 and
        // fraction 0.25 give 100 + 50 = 150.
        if (numKeyframes == 2) {
            if (mFirstTime) {
                mFirstTime = false
                mStartValue = (keyframes[0] as LongKeyframe).longValue
                mEndValue = (keyframes[1] as LongKeyframe).longValue
                mDeltaValue = mEndValue - mStartValue
            }
            return if (evaluator == null) {
                // toLong truncates toward zero, so 0.999 × 10 adds 9.
                mStartValue + (fraction * mDeltaValue).toLong()
            } else {
                val value = evaluator.evaluate(fraction, mStartValue, mEndValue)
                (value as Number).toLong()
            }
        }

        if (fraction <= 0f) {
            val prevKeyframe = keyframes[0] as LongKeyframe
            val nextKeyframe = keyframes[1] as LongKeyframe
            val prevValue = prevKeyframe.longValue
            val nextValue = nextKeyframe.longValue
            val prevFraction = prevKeyframe.fraction
            val nextFraction = nextKeyframe.fraction
            val intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction)

            return if (evaluator == null) {
                prevValue + (intervalFraction * (nextValue - prevValue)).toLong()
            } else {
                val value = evaluator.evaluate(intervalFraction, prevValue, nextValue)
                (value as Number).toLong()
            }
        }
        // A fraction at or above one extends the line through the last two keyframes in the same
        // way.
        if (fraction >= 1f) {
            val prevKeyframe = keyframes[numKeyframes - 2] as LongKeyframe
            val nextKeyframe = keyframes[numKeyframes - 1] as LongKeyframe
            val prevValue = prevKeyframe.longValue
            val nextValue = nextKeyframe.longValue
            val prevFraction = prevKeyframe.fraction
            val nextFraction = nextKeyframe.fraction
            val intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction)

            return if (evaluator == null) {
                prevValue + (intervalFraction * (nextValue - prevValue)).toLong()
            } else {
                val value = evaluator.evaluate(intervalFraction, prevValue, nextValue)
                (value as Number).toLong()
            }
        }

        var prevKeyframe = keyframes[0] as LongKeyframe
        var nextKeyframe: LongKeyframe
        var i = 1
        val len = numKeyframes
        // Stops at the first keyframe whose fraction exceeds the input and interpolates from the
        // keyframe before it.
        while (i < len) {
            nextKeyframe = keyframes[i] as LongKeyframe
            if (fraction < nextKeyframe.fraction) {
                val intervalFraction =
                    (fraction - prevKeyframe.fraction) / (nextKeyframe.fraction - prevKeyframe.fraction)
                val prevValue = prevKeyframe.longValue
                val nextValue = nextKeyframe.longValue
                return if (evaluator == null) {
                    prevValue + (intervalFraction * (nextValue - prevValue)).toLong()
                } else {
                    val value = evaluator.evaluate(intervalFraction, prevValue, nextValue)
                    (value as Number).toLong()
                }
            }
            prevKeyframe = nextKeyframe
            i++
        }

        // shouldn't reach here
        return checkNotNull(keyframes[numKeyframes - 1].boxedValue as Number?).toLong()
    }
}
