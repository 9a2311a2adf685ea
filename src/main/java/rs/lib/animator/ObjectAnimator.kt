package rs.lib.animator

import rs.lib.mp.Logger
import rs.lib.mp.LibConfig
import rs.lib.mp.thread.ThreadController
import rs.lib.mp.thread.ThreadUtil

/*
        ObjectAnimator provides an animation path for a given propertyName/object pair using the property animation system
*/
class ObjectAnimator private constructor(target: Any, propertyName: String) : Animator() {
    /**
     * holders and holdersByName are replaced together in setValues, and holdersByName maps each
     * holder's property name to its holder.
     */
    private var holders: Array<PropertyValueHolderFast>? = null
    private var holdersByName: HashMap<String, PropertyValueHolderFast>? = null

    private var startTime = 0L
    /**
     * A negative seekTime means no pending seek. animateFrame uses a value of zero or more as the
     * time already played when it starts playing.
     */
    private var seekTime = -1L

    // running in the reverse direction
    private var reversing = false

    // total number of executions done so far
    private var iterationCount = 0

    // interpolated fraction at this point in the animation
    private var fraction = 0f

    private var started = false

    /**
     * An animator counts as running once it is playing or once start listeners have been notified,
     * even before the first frame.
     */
    fun isRunning(): Boolean = playState == 1 || startNotified

    // 0 - stopped, 1 - running, 2 - seeked
    private var playState = 0
    private var startNotified = false
    private var running = false
    private var valuesDirty = false
    private val ticker: ThreadController

    private var delay: Long = 0

    /**
     * The duration for the animation in milliseconds.
     */
    private var duration = 300L

    /**
     * How many times the animation should be repeated.
     */
    private var repeatCount = 0

    /**
     * How the animation should repeat.
     */
    private val repeatMode = 1

    /**
     * Interpolator function being used for this animation
     */
    private var interpolator: TimeInterpolator = DEFAULT_INTERPOLATOR

    /**
     * The object being animated
     */
    private var target: Any? = target

    /**
     * The name being used to retrieve the property's setter and getter method
     */
    private var propertyName: String = propertyName

    /**
     * The property being animated.
     */
    private var property: Property<*, *>? = null

    init {
        // The animator is bound to the current thread's ticker. Construction fails on a thread
        // that has none, and later calls are checked against that thread.
        ticker = ThreadUtil.getCurrentController() ?: error("Required value was null.")
        ticker.checkThread()
    }

    /**
     * Sets the values to interpolate between.
     */
    fun setFloatValues(vararg values: Float) {
        if (LibConfig.assert) {
            ticker.checkThread()
        }
        if (LibConfig.assert) {
            // When asserts are on, only a single target value is accepted, so the animation always
            // runs from the value captured at setup to that one value.
            if (values.size > 1) {
                throw RuntimeException("values > 1, values[0]=" + values[0] + ", mPropertyName=" + propertyName + ", object=" + target)
            }
        }
        if (values.isEmpty()) {
            return
        }

        val curHolders = this.holders
        // The first call builds the holder, preferring a Property over the name. Later calls only
        // change the values of the first holder and leave any other holders as they are.
        if (curHolders == null || curHolders.isEmpty()) {
            val valuesHolder: PropertyValueHolderFast =
                if (property != null) {
                    @Suppress("UNCHECKED_CAST")
                    val fp = property as Property<Any, Float>
                    PropertyValueHolderFast.ofFloatProperty(fp, *values)
                } else {
                    PropertyValueHolderFast.ofFloat(propertyName, *values)
                }
            setValues(valuesHolder)
        } else {
            // forward the values to the first holder
            curHolders[0].setFloatValues(*values)
        }
        valuesDirty = false
    }

    /**
     * Sets the values to interpolate between.
     */
    fun setLongValues(vararg values: Long) {
        if (values.isEmpty()) {
            return
        }

        val curHolders = this.holders
        if (curHolders == null || curHolders.isEmpty()) {
            val valuesHolder: PropertyValueHolderFast =
                if (property != null) {
                    PropertyValueHolderFast.ofLongProperty(property as Property<Any?, Long>, *values)
                } else {
                    PropertyValueHolderFast.ofLong(propertyName, *values)
                }
            setValues(valuesHolder)
        } else {
            // forward the values to the first holder
            curHolders[0].setLongValues(*values)
        }
        valuesDirty = false
    }

    /**
     * Sets the values, per property, being animated between.
     */
    fun setValues(vararg values: PropertyValueHolderFast) {
        val numValues = values.size
        this.holders = arrayOf(*values)
        val newValues = HashMap<String, PropertyValueHolderFast>(numValues)
        for (i in 0 until numValues) {
            val valuesHolder = values[i]
            // Every holder must have a property name. A duplicate name keeps the later holder in
            // the map while both stay in holders.
            newValues[valuesHolder.propertyName ?: throw IllegalStateException("Required value was null.")] = valuesHolder
        }
        holdersByName = newValues
        valuesDirty = false
    }

    /**
     * Sets the length of the animation. The default duration is 300 milliseconds.
     *
     * @param duration The length of the animation, in milliseconds. This value cannot
     * be negative.
     */
    fun setDuration(duration: Long) {
        require(duration >= 0) { "Animators cannot have negative duration: $duration" }
        this.duration = duration
    }

    override fun cancel() {
        super.cancel()
        // Cancel listeners fire only if start was notified. End handling runs whenever the
        // animator is not stopped or was notified.
        if (playState != 0 || startNotified) {
            val listeners = listeners
            if (startNotified && listeners != null) {
                for (listener in ArrayList(listeners)) {
                    listener.onAnimationCancel(this)
                }
            }
            endAnimation()
        }
    }

    override fun start() {
        startInternal(false)
    }

    private fun endAnimation() {
        val tickSignal = ticker.tickSignal ?: error("Required value was null.")
        // Removing this tick handler stops the frames, so no more frames follow an end or a
        // cancel.
        tickSignal.remove(::tick)
        playState = 0
        val listeners = listeners
        if (startNotified && listeners != null) {
            val tmpListeners = ArrayList(listeners)
            for (listener in tmpListeners) {
                listener.onAnimationEnd(this)
            }
        }
        startNotified = false
        running = false
    }

    private fun startInternal(reverse: Boolean) {
        super.start()
        // A restart while running is only logged and then carries on, resetting the iteration
        // state.
        if (isRunning()) {
            Logger.severe("start while running")
        }
        // init
        reversing = reverse
        iterationCount = 0
        playState = 0
        running = true
        started = false

        // no start delay: seek to the current play time and notify listeners right away
        if (delay == 0L) {
            // Seeking first applies the starting fraction, so the target is set before the start
            // listeners run.
            seek(getCurrentPlayTime())
            playState = 0
            startNotified = true
            val listeners = listeners
            if (listeners != null) {
                val tmpListeners = ArrayList(listeners)
                for (listener in tmpListeners) {
                    listener.onAnimationStart(this)
                }
            }
        }
        val tickSignal = ticker.tickSignal ?: error("Required value was null.")
        // The same bound tick function is used here and in endAnimation, so the remove call there
        // matches this add.
        tickSignal.add(::tick)
    }

    private fun tick(dt: Any) {
        val end = animateFrame(System.currentTimeMillis())
        if (end) {
            endAnimation()
        }
    }

    companion object {
        private val DEFAULT_INTERPOLATOR: TimeInterpolator = LinearInterpolator()

        /**
         * Constructs and returns an ObjectAnimator that animates between float values.
         *
         * @param target The object whose property is to be animated.
         * @param propertyName The name of the property being animated.
         * @param values A set of values that the animation will animate between over time.
         * @return An ObjectAnimator object that is set up to animate between the given values.
         */
        @JvmStatic
        fun ofFloat(target: Any, propertyName: String, vararg values: Float): ObjectAnimator {
            val anim = ObjectAnimator(target, propertyName)
            anim.setFloatValues(*values)
            return anim
        }

        @JvmStatic
        fun ofFloatProperty(target: Any, property: Property<*, *>, vararg values: Float): ObjectAnimator {
            val anim = ObjectAnimator(target, property)
            anim.setFloatValues(*values)
            return anim
        }

        fun ofLongProperty(target: Any, property: Property<*, *>, vararg values: Long): ObjectAnimator {
            val anim = ObjectAnimator(target, property)
            anim.setLongValues(*values)
            return anim
        }
    }

    /**
     * Sets the interpolator for this animator.
     *
     * @param value the interpolator to be used by this animation. A value of `null`
     * will result in an AccelerateDecelerateInterpolator.
     */
    fun setInterpolator(value: TimeInterpolator?) {
        // A null interpolator becomes AccelerateDecelerateInterpolator, not the linear default.
        interpolator = value ?: AccelerateDecelerateInterpolator()
    }

    private constructor(target: Any, property: Property<*, *>) : this(target, property.name) {
        this.property = property
    }

    /**
     * Turns the elapsed fraction of the animation into an interpolated fraction
     * and applies the animated values to the target.
     */
    fun applyFraction(fraction: Float) {
        this.fraction = interpolator.getInterpolation(fraction)

        val curHolders = holders
            ?: throw IllegalStateException("Required value was null.")
        for (valuesHolder in curHolders) {
            valuesHolder.calculateValue(this.fraction)
            valuesHolder.applyAnimatedValue(target)
        }
    }

    /**
     * Performs a single frame of the animation.
     *
     * @param currentTime The current time in milliseconds
     * @return true if the animation has finished
     */
    fun animateFrame(currentTime: Long): Boolean {
        // update play state
        if (playState == 0) {
            playState = 1
            if (seekTime < 0) {
                startTime = currentTime
            } else {
                startTime = currentTime - seekTime
                // Now that we're playing, reset the seek time
                seekTime = -1L
            }
        }

        val isPlaying = playState == 1 || playState == 2
        var finished = false

        if (isPlaying) {
            // A zero duration gives fraction 1, so the animation finishes on the first frame.
            var fraction = if (duration > 0) (currentTime - startTime).toFloat() / duration else 1f
            if (fraction >= 1f) {
                // A repeatCount of -1 repeats forever.
                if (iterationCount < repeatCount || repeatCount == -1) {
                    // Time to repeat
                    val listeners = listeners
                    if (listeners != null) {
                        val numListeners = listeners.size
                        for (i in 0 until numListeners) {
                            val listener = listeners[i]
                            listener.onAnimationRepeat(this)
                        }
                    }
                    // reverse direction on repeat
                    if (repeatMode == 2) {
                        reversing = !reversing
                    }
                    // Whole periods skipped during a stall are counted as iterations. Example:
                    // fraction 2.3 adds 2 and continues at 0.3, but startTime moves forward by
                    // only one duration.
                    iterationCount += fraction.toInt()
                    fraction %= 1f
                    startTime += duration
                } else {
                    finished = true
                    // The last frame is clamped to 1 so the target ends exactly on the final
                    // value.
                    fraction = fraction.coerceAtMost(1f)
                }
            }
            applyFraction(if (reversing) 1f - fraction else fraction)
        }
        return finished
    }

    /**
     * Returns the current animation time in milliseconds.
     *
     * @return The current time in milliseconds.
     */
    fun getCurrentPlayTime(): Long {
        // valuesDirty is cleared in every setter, so this returns 0 unless that flag is set
        // elsewhere.
        if (valuesDirty && playState != 0) {
            return System.currentTimeMillis() - startTime
        }
        return 0
    }

    /**
     * Sets up the setter and the end values of each property holder.
     */
    fun initValues() {
        // This sets up the holders against the target. It throws if there are no holders or if the
        // target is null.
        if (!valuesDirty) {
            val curHolders = holders ?: throw IllegalStateException("Required value was null.")
            for (i in curHolders.indices) {
                curHolders[i].setupSetter(target ?: throw IllegalStateException("Required value was null."))
                curHolders[i].setupEndValues()
            }
        }
    }

    /**
     * Seek to the given playtime in the animation.
     *
     * @param playTime The total time, in milliseconds, since the animation started (if the
     * animation has not yet started, the `playTime` will be set and will kick in
     * at the next frame.
     */
    fun seek(playTime: Long) {
        initValues()
        val currentTime = System.currentTimeMillis()
        // If not already playing, the play time is stored in seekTime so the next frame sets
        // startTime from it.
        if (playState != 1) {
            seekTime = playTime
            playState = 2
        }
        startTime = currentTime - playTime
        animateFrame(currentTime)
    }
}
