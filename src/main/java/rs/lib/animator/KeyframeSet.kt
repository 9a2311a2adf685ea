/*
 * Holds an ordered list of keyframes and maps an animation fraction to a value between the two
 * keyframes around it, leaving the blend to typeEvaluator. The companion factories turn plain
 * value lists into evenly spaced keyframes and choose the set subclass for the value type.
 * FloatKeyframeSet overrides getValue to do the math on unboxed floats. The constructor drops null
 * entries and fixes the first and last keyframes once; getValue, toString and copy all read the
 * resulting list.
 */
package rs.lib.animator

import kotlin.math.max

open class KeyframeSet(vararg keyframes: Keyframe?) {
    var keyframes = ArrayList<Keyframe>()
    var numKeyframes = 0
    /**
     * Set once in init from the filtered list, and used as the outer endpoints in getValue.
     */
    private var firstKeyframe: Keyframe
    private var lastKeyframe: Keyframe
    /**
     * Must be assigned before getValue is called on a plain KeyframeSet, which throws
     * IllegalStateException while it is null.
     */
    var typeEvaluator: TypeEvaluator<Any>? = null
    open fun getValue(fraction: Float): Any? {
        val evaluator = typeEvaluator ?: throw IllegalStateException("Required value was null.")
        // With two keyframes, the raw fraction goes straight to the evaluator, so the keyframes'
        // own fractions play no part.
        if (numKeyframes == 2) {
            return evaluator.evaluate(fraction, firstKeyframe.boxedValue, lastKeyframe.boxedValue)
        }
        // Fractions at or below 0, and at or above 1, extrapolate along the first or last segment.
        // For keyframes at 0 and 0.5, fraction -0.25 yields intervalFraction -0.5.
        if (fraction <= 0f) {
            val nextKeyframe = keyframes[1]
            val prevKeyframe = firstKeyframe
            val prevFraction = prevKeyframe.fraction
            val intervalFraction = (fraction - prevFraction) / (nextKeyframe.fraction - prevFraction)
            return evaluator.evaluate(intervalFraction, firstKeyframe.boxedValue, nextKeyframe.boxedValue)
        }
        if (fraction >= 1f) {
            val prevKeyframe = keyframes[numKeyframes - 2]
            val nextKeyframe = lastKeyframe
            val prevFraction = prevKeyframe.fraction
            val intervalFraction = (fraction - prevFraction) / (nextKeyframe.fraction - prevFraction)
            return evaluator.evaluate(intervalFraction, prevKeyframe.boxedValue, nextKeyframe.boxedValue)
        }
        var prevKeyframe = firstKeyframe
        var i = 1
        // Linear search for the first keyframe past the fraction, which relies on ascending
        // fractions. The evaluator receives the boxed values of the two surrounding keyframes.
        while (i < numKeyframes) {
            val nextKeyframe = keyframes[i]
            if (fraction < nextKeyframe.fraction) {
                val prevFraction = prevKeyframe.fraction
                val intervalFraction = (fraction - prevFraction) / (nextKeyframe.fraction - prevFraction)
                return evaluator.evaluate(intervalFraction, prevKeyframe.boxedValue, nextKeyframe.boxedValue)
            }
            prevKeyframe = nextKeyframe
            i++
        }
        // Reached only when every keyframe fraction is at or below the input.
        return lastKeyframe.boxedValue
    }

    override fun toString(): String {
        // Starts with a space and follows each boxed value with two spaces.
        var s = " "
        for (i in 0 until numKeyframes) {
            s += keyframes[i].boxedValue.toString() + "  "
        }
        return s
    }

    open fun copy(): KeyframeSet {
        val keyframes = Array(keyframes.size) { keyframes[it].copy() }
        return KeyframeSet(*keyframes)
    }

    companion object {
        /**
         * One value becomes a keyframe at 0, created without a value, plus a keyframe at 1 that
         * holds it. n values get fractions i / (n - 1), so three values sit at 0, 0.5 and 1. An
         * empty array fails on values[0].
         */
        fun ofFloat(vararg values: Float): KeyframeSet {
            var numKeyframes: Int = values.size
            val keyframes = arrayOfNulls<Keyframe.FloatKeyframe>(max(numKeyframes, 2))
            if (numKeyframes == 1) {
                keyframes[0] = Keyframe.factory.createFloat(0f) as Keyframe.FloatKeyframe
                keyframes[1] = Keyframe.factory.createFloatWithValue(1f, values[0]) as Keyframe.FloatKeyframe
            } else {
                keyframes[0] = Keyframe.factory.createFloatWithValue(0f, values[0]) as Keyframe.FloatKeyframe
                for (i in 1 until numKeyframes) {
                    keyframes[i] = Keyframe.factory.createFloatWithValue(i.toFloat() / (numKeyframes - 1), values[i]) as Keyframe.FloatKeyframe
                }
            }
            return FloatKeyframeSet(*keyframes)
        }

        /**
         * Same spacing rules as ofFloat, but the result is a LongKeyframeSet.
         */
        fun ofLong(vararg values: Long): KeyframeSet {
            var numKeyframes: Int = values.size
            val keyframes = arrayOfNulls<Keyframe.LongKeyframe>(max(numKeyframes, 2))
            if (numKeyframes == 1) {
                keyframes[0] = Keyframe.factory.createLong(0f) as Keyframe.LongKeyframe
                keyframes[1] = Keyframe.factory.createLongWithValue(1f, values[0]) as Keyframe.LongKeyframe
            } else {
                keyframes[0] = Keyframe.factory.createLongWithValue(0f, values[0]) as Keyframe.LongKeyframe
                for (i in 1 until numKeyframes) {
                    keyframes[i] = Keyframe.factory.createLongWithValue(i.toFloat() / (numKeyframes - 1), values[i]) as Keyframe.LongKeyframe
                }
            }
            return LongKeyframeSet(*keyframes)
        }

        /**
         * Returns a plain KeyframeSet, so the caller must assign typeEvaluator before calling
         * getValue.
         */
        fun ofObject(vararg values: Any?): KeyframeSet {
            var numKeyframes: Int = values.size
            val keyframes = arrayOfNulls<Keyframe.ObjectKeyframe>(max(numKeyframes, 2))
            if (numKeyframes == 1) {
                keyframes[0] = Keyframe.factory.createObject(0f) as Keyframe.ObjectKeyframe
                keyframes[1] = Keyframe.factory.createObjectWithValue(1f, values[0]) as Keyframe.ObjectKeyframe
            } else {
                keyframes[0] = Keyframe.factory.createObjectWithValue(0f, values[0]) as Keyframe.ObjectKeyframe
                for (i in 1 until numKeyframes) {
                    keyframes[i] = Keyframe.factory.createObjectWithValue(i.toFloat() / (numKeyframes - 1), values[i]) as Keyframe.ObjectKeyframe
                }
            }
            return KeyframeSet(*keyframes)
        }
    }

    /**
     * Null entries are skipped. At least one non-null keyframe is needed, or reading the first
     * entry of the empty list throws.
     */
    init {
        numKeyframes = keyframes.size
        for (node in keyframes) {
            if (node == null) continue
            this.keyframes.add(node)
        }
        firstKeyframe = this.keyframes[0]
        lastKeyframe = this.keyframes[numKeyframes - 1]
    }
}
