/*
 * Animates one named property of a target object by driving a PropertyValueHolderFast from frames
 * of the current thread's tick signal. start() resets the state, seeks to time zero so the start
 * value is read and applied, reports onAnimationStart, then subscribes tick to the signal. Each
 * tick turns wall-clock time into a fraction through animateFrame and applyFraction, and notifyEnd
 * unsubscribes and reports the end once the last iteration is reached. A holder must be set
 * through setFloatValue, setObjectValue or setValuesHolder before start, since every frame applies
 * its values.
 */
package rs.lib.animator

import android.annotation.SuppressLint
import rs.lib.mp.LibConfig
import rs.lib.mp.Logger
import rs.lib.mp.thread.ThreadUtil

class ObjectAnimator2 private constructor(targetObject: Any, private val propertyName: String): Animator() {
    private var valuesHolder: PropertyValueHolderFast? = null
    private var evaluator: TypeEvaluator<Any>? = null
    private var startTime = 0L
    /**
     * Elapsed play time to resume from on the next frame that leaves STOPPED, or -1 when there is
     * none; seekTo stores it and animateFrame consumes it.
     */
    private var pauseTime = -1L
    private var duration = 300L
    private var reversing = false
    private var currentIteration = 0
    private var fraction = 0f
    private var started = false
    /**
     * Holds STOPPED, RUNNING or PAUSED from the companion; notifyEnd writes 0, which is STOPPED.
     */
    private var playState = 0
    /**
     * True from start until notifyEnd, even before the first frame, so cancel and isRunning treat
     * a started animator as active.
     */
    private var notifyListeners = false
    private var running = false
    /**
     * Cleared whenever the values, the target class or the holder change, so the next setupValues
     * reads the start values again.
     */
    private var initialized = false
    private var seekTime = 0L
    private var repeatCount = 0
    private val repeatMode = 1

    private var interpolator: TimeInterpolator = defaultInterpolator

    /**
     * The current thread's controller; construction throws IllegalStateException if there is none,
     * or RuntimeException if it has no tick signal, and every add and remove of tick uses this one
     * signal.
     */
    private val ticker = checkNotNull(ThreadUtil.getCurrentController()).apply {
        if (tickSignal == null) {
            throw RuntimeException("Unexpected thread")
        }
    }
    private var target: Any? = targetObject

    private fun notifyEnd() {
        val tickSignal = checkNotNull(ticker.tickSignal)
        // Removes the subscription added by startInternal, so no further frames arrive.
        tickSignal.remove(this::tick)
        playState = 0
        val listeners = listeners
        if (notifyListeners && listeners != null) {
            // Listeners are called from a copy, so one that adds or removes listeners does not
            // disturb this loop.
            val tmpListeners = ArrayList(listeners)
            val count = tmpListeners.size
            for (i in 0..<count) {
                tmpListeners[i].onAnimationEnd(this)
            }
        }
        notifyListeners = false
        running = false
    }

    private fun setEvaluator(evaluator: TypeEvaluator<Any>?) {
        val valuesHolder = this.valuesHolder
        if (evaluator != null && valuesHolder != null) {
            valuesHolder.setEvaluator(evaluator)
        }
        this.evaluator = evaluator
    }

    override fun cancel() {
        // Cancel callbacks go only to listeners of a started animation. An animator that was started
        // but has drawn no frame yet is stopped but still flagged to notify, so it too detaches its
        // tick and reports its end.
        if (playState != STOPPED || notifyListeners) {
            val listeners = listeners
            if (notifyListeners && listeners != null) {
                val tmpListeners = ArrayList(listeners)
                for (listener in tmpListeners) {
                    listener.onAnimationCancel(this)
                }
            }
            notifyEnd()
        }
    }

    override fun start() {
        startInternal(false)
    }

    fun applyFraction(fraction: Float) {
        // The stored fraction is the interpolated one; with the default linear interpolator it
        // equals the input. Throws IllegalStateException when no values holder has been set.
        this.fraction = interpolator.getInterpolation(fraction)
        val valuesHolder = checkNotNull(valuesHolder)
        valuesHolder.calculateValue(this.fraction)
        valuesHolder.applyAnimatedValue(target)
    }

    fun animateFrame(frameTime: Long): Boolean {
        var fraction: Float
        var done = false

        // The first frame after start leaves STOPPED here and anchors startTime: with no pending
        // pauseTime the animation starts at this frame, otherwise startTime is shifted back so
        // elapsed time resumes at pauseTime.
        if (playState == STOPPED) {
            playState = RUNNING
            if (pauseTime < 0) {
                startTime = frameTime
            } else {
                startTime = frameTime - pauseTime
                pauseTime = -1L
            }
        }

        if (playState == RUNNING || playState == PAUSED) {
            var iteration: Int
            // Example: duration 300, startTime 1000 and frameTime 1150 give fraction 0.5; a zero
            // duration gives 1, so the animation finishes on its first frame.
            fraction = if (this.duration > 0) {
                (frameTime - startTime).toFloat() / this.duration
            }
            else {
                1f
            }
            if (fraction >= 1f) {
                // Repeat example: duration 300 with 450 ms elapsed gives fraction 1.5, so one
                // iteration is counted, 0.5 is kept and startTime moves forward by 300.
                if (currentIteration < repeatCount || repeatCount == INFINITE) {
                    // Time to repeat
                    val listeners = listeners
                    if (listeners != null) {
                        val numListeners = listeners.size
                        for (i in 0..<numListeners) {
                            listeners[i].onAnimationRepeat(this)
                        }
                    }
                    if (repeatMode == 2 /*REVERSE*/) {
                        reversing = !reversing
                    }
                    iteration = fraction.toInt()
                    fraction %= 1f
                    currentIteration += iteration
                    startTime += duration
                } else {
                    // On the last iteration the fraction is clamped to 1 so the end value is
                    // applied exactly, and returning true lets tick call notifyEnd.
                    done = true
                    fraction = Math.min(fraction, 1f)
                }
            }
            if (reversing) {
                fraction = 1f - fraction
            }
            applyFraction(fraction)
        }
        return done
    }

    val playTime: Long
        /**
         * Returns the current play time of this animation.
         */
        get() {
            // Uses the same clock as tick. Before setup, or while STOPPED, the play time is 0,
            // which startInternal relies on to seek to the beginning.
            if (!initialized || playState == STOPPED) {
                return 0
            }
            return System.currentTimeMillis() - startTime
        }

    fun getDuration(): Long {
        return duration
    }

    fun setupValues() {
        if (initialized) return
        val valuesHolder = checkNotNull(valuesHolder)
        valuesHolder.setupStartValue(checkNotNull(target))
        valuesHolder.initEvaluator()
        initialized = true
    }

    fun isRunning(): Boolean {
        // Also true between start and the first frame, when playState is STOPPED but listeners
        // have already been told of the start.
        return playState == RUNNING || notifyListeners
    }

    fun seekTo(playTime: Long) {
        setupValues()

        val currentTime = System.currentTimeMillis()
        // When not running, the sought time is kept in pauseTime and the state becomes PAUSED.
        // animateFrame then applies that time now, and the next exit from STOPPED resumes from it.
        if (playState != RUNNING) {
            pauseTime = playTime
            playState = PAUSED
        }
        startTime = currentTime - playTime
        animateFrame(currentTime)
    }

    @Suppress("UNUSED")
    fun setDuration(duration: Long) {
        if (duration < 0) {
            throw IllegalArgumentException("Animators cannot have negative duration: $duration")
        }
        this.duration = duration
    }

    @SuppressLint("Recycle")
    fun setFloatValue(value: Float) {
        // The thread check runs only in debug builds.
        if (LibConfig.isDebug) {
            ticker.checkThread()
        }
        val valuesHolder = this.valuesHolder
        // An existing holder keeps its setter and accessor and only gets new keyframes; a float
        // holder is created only when none exists yet.
        if (valuesHolder != null) {
            valuesHolder.setFloatValues(value)
        }
        else {
            setValuesHolder(PropertyValueHolderFast.ofFloat(propertyName, value))
        }
        initialized = false
    }

    @SuppressLint("Recycle")
    fun setObjectValue(value: Any?) {
        if (value == null) return
        val valuesHolder = this.valuesHolder
        if (valuesHolder != null) {
            valuesHolder.setObjectValue(value)
        }
        else {
            // The evaluator stored by ofEvaluator reaches the holder only when this call creates
            // it.
            setValuesHolder(PropertyValueHolderFast.ofObject(propertyName, evaluator, value))
        }
        initialized = false
    }

    fun setTarget(target: Any?) {
        val oldTarget = this.target
        if (oldTarget !== target) {
            this.target = target
            // Switching to another object of the same class keeps the cached setup; a null on
            // either side or a change of class forces setupValues to run again.
            if (oldTarget == null || target == null || oldTarget::class.java != target::class.java) {
                initialized = false
            }
        }
    }

    fun setValuesHolder(value: PropertyValueHolderFast) {
        valuesHolder = value
        initialized = false
    }

    fun tick(e: Any?) {
        // The event argument is ignored; wall-clock time drives the frame.
        val finished = animateFrame(System.currentTimeMillis())
        if (finished) {
            notifyEnd()
        }
    }

    /**
     * Starts the animation.
     *
     * @param reverse true if the animator should be started in reverse.
     */
    private fun startInternal(reverse: Boolean) {
        if (isRunning()) {
            Logger.warn("start while running")
        }

        reversing = reverse
        currentIteration = 0
        playState = STOPPED

        running = true

        started = false
        if (seekTime == 0L) {
            // seekTo(0) reads the start values, sets pauseTime to 0 and applies the fraction-0
            // value at once. Resetting to STOPPED afterwards makes the first tick re-anchor
            // startTime to that frame.
            seekTo(playTime)
            playState = STOPPED

            notifyListeners = true

            val listeners = listeners
            if (listeners != null) {
                val numListeners = listeners.size
                val tmpListeners: ArrayList<Animator.AnimatorListener> = ArrayList(listeners)
                for (i in 0..<numListeners) {
                    tmpListeners[i].onAnimationStart(this)
                }
            }
        }

        // Frames begin only from the next tick; notifyEnd, directly or through cancel, removes
        // this subscription.
        checkNotNull(ticker.tickSignal).add(this::tick)
    }

    companion object {
        private const val STOPPED = 0
        private const val RUNNING = 1
        private const val PAUSED = 2
        private const val INFINITE = -1

        private val defaultInterpolator: TimeInterpolator = LinearInterpolator()

        /**
         * No values are set here; a set*Value call or setValuesHolder must follow before start.
         */
        fun of(target: Any, propertyName: String): ObjectAnimator2 {
            return ObjectAnimator2(target, propertyName)
        }

        /**
         * With no holder yet, the evaluator is only stored here and reaches the holder when
         * setObjectValue creates it.
         */
        fun ofEvaluator(target: Any, propertyName: String, evaluator: TypeEvaluator<Any>?): ObjectAnimator2 {
            val result = ObjectAnimator2(target, propertyName)
            result.setEvaluator(evaluator)
            return result
        }
    }

}
