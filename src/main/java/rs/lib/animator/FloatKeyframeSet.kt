/*
 * Interpolates a float between float keyframes for a fraction of an animation, in place of
 * KeyframeSet's boxed lookup. getValue forwards to evaluateFloat. evaluateFloat uses the set's
 * typeEvaluator when one is set and plain linear interpolation otherwise. With exactly two
 * keyframes, the endpoints and their difference are cached on first use. With more keyframes, the
 * segment is found by scanning keyframe fractions in order.
 */
package rs.lib.animator

class FloatKeyframeSet(vararg keyframes: Keyframe.FloatKeyframe?) : KeyframeSet(*keyframes) {
   /**
    * Filled from the two keyframes on the first two-keyframe evaluation. needsInit guards this
    * cache, so later calls skip the casts and the subtraction.
    */
   private var startValue = 0f
   private var endValue = 0f
   private var delta = 0f
   private var needsInit = true

   override fun getValue(fraction: Float): Any? {
      return this.evaluateFloat(fraction)
   }

   fun evaluateFloat(fraction: Float): Float {
      val evaluator = this.typeEvaluator
      var startValue: Float;
      var endValue: Float;
      if (this.numKeyframes == 2) {
         if (this.needsInit) {
            this.needsInit = false
            this.startValue = (this.keyframes.get(0) as Keyframe.FloatKeyframe).floatValue
            this.endValue = (this.keyframes.get(1) as Keyframe.FloatKeyframe).floatValue
            this.delta = this.endValue - this.startValue
         }

         // Example: keyframes (0, 10) and (1, 30) at fraction 0.25 give 10 + 0.25 * 20 = 15
         // without an evaluator. Fractions outside 0..1 extrapolate along the same line.
         return if (evaluator != null)
            (evaluator.evaluate(fraction, this.startValue, this.endValue) as Number).toFloat()
         else
            this.startValue + fraction * this.delta
      } else {
         var prevKeyframe: Keyframe.FloatKeyframe
         var prevStart: Float
         var intervalFraction: Float
         var nextKeyframe: Keyframe.FloatKeyframe
         // Below the start, the first segment is extended. Keyframes at 0, 0.5 and 1 with values
         // 0, 10 and 40 at fraction -0.5 give intervalFraction -1 and value -10.
         if (fraction <= 0.0F) {
            prevKeyframe = this.keyframes.get(0) as Keyframe.FloatKeyframe
            nextKeyframe = this.keyframes.get(1) as Keyframe.FloatKeyframe
            startValue = prevKeyframe.floatValue
            endValue = nextKeyframe.floatValue
            prevStart = prevKeyframe.fraction
            intervalFraction = (fraction - prevStart) / (nextKeyframe.fraction - prevStart)
            if (evaluator != null) {
               return (evaluator.evaluate(intervalFraction, startValue, endValue) as Number).toFloat()
            } else {
               var intervalDelta = endValue - startValue
               return startValue + intervalFraction * intervalDelta
            }
         } else if (fraction >= 1.0F) {
            // At or past the end, the last segment is extended the same way. With the set above,
            // fraction 1 gives intervalFraction 1 and exactly 40.
            prevKeyframe = this.keyframes.get(this.numKeyframes - 2) as Keyframe.FloatKeyframe
            nextKeyframe = this.keyframes.get(this.numKeyframes - 1) as Keyframe.FloatKeyframe
            startValue = prevKeyframe.floatValue
            endValue = nextKeyframe.floatValue
            prevStart = prevKeyframe.fraction
            intervalFraction = (fraction - prevStart) / (nextKeyframe.fraction - prevStart)
            if (evaluator != null) {
               return (evaluator.evaluate(intervalFraction, startValue, endValue) as Number).toFloat()
            } else {
               var intervalDelta = endValue - startValue
               return startValue + intervalFraction * intervalDelta
            }
         } else {
            prevKeyframe = this.keyframes.get(0) as Keyframe.FloatKeyframe
            var i = 1
            val count = this.numKeyframes

            // Scans for the first keyframe whose fraction exceeds the input, so keyframes must be
            // in ascending fraction order. With the set above, 0.75 skips the 0.5 keyframe and
            // interpolates (0.75 - 0.5) / 0.5 = 0.5 into 10..40, giving 25.
            while (i < count) {
               nextKeyframe = this.keyframes.get(i) as Keyframe.FloatKeyframe
               if (!(fraction < nextKeyframe.fraction)) {
                  prevKeyframe = nextKeyframe
                  ++i
               } else {
                  intervalFraction = (fraction - prevKeyframe.fraction) / (nextKeyframe.fraction - prevKeyframe.fraction)
                  startValue = prevKeyframe.floatValue
                  endValue = nextKeyframe.floatValue
                  return if (evaluator != null)
                     (evaluator.evaluate(intervalFraction, startValue, endValue) as Number).toFloat()
                  else
                     startValue + intervalFraction * (endValue - startValue)
               }
            }

            // Reached only when no keyframe fraction exceeds the input, such as when the last
            // keyframe sits below 1. The last value is then returned unchanged.
            return (this.keyframes.get(this.numKeyframes - 1).boxedValue as Number).toFloat()
         }
      }
   }

   /**
    * Builds a new set from each keyframe's copy(). The new set starts with needsInit true, so it
    * computes its own cache on first use.
    */
   override fun copy(): FloatKeyframeSet {
      val length = keyframes.size
      val keyframes = arrayOfNulls<Keyframe.FloatKeyframe>(length)
      for (i in 0 until length) {
         keyframes[i] = this.keyframes[i].copy() as Keyframe.FloatKeyframe
      }
      return FloatKeyframeSet(*keyframes)
   }
}
