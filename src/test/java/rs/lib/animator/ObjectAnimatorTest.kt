/*
 * Checks both object animators on a Robolectric runner, stepping TestLoop between checks. Start
 * applies the first value and tells listeners at once, and later steps move the target. Cancel
 * stops the animator and also reports end. A single target value makes the animation start from
 * the target's current value.
 */
package rs.lib.animator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.TestLoop

@RunWith(RobolectricTestRunner::class)
class ObjectAnimatorTest {
    class Target {
        var x = 2f
        var time = 0L
        var color = 0x0000ff
    }

    /**
     * Listener calls are recorded by name so each test can check their order.
     */
    private val events = ArrayList<String>()
    private val listener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) { events.add("start") }
        override fun onAnimationEnd(animation: Animator) { events.add("end") }
        override fun onAnimationCancel(animation: Animator) { events.add("cancel") }
        override fun onAnimationRepeat(animation: Animator) { events.add("repeat") }
    }

    /**
     * Gives typed get and set for x, used instead of finding the member from its name.
     */
    private val xProperty = object : Property<Target, Float>(Float::class.java, "x") {
        override fun get(target: Target) = target.x
        override fun set(target: Target, value: Float) { target.x = value }
    }

    private val timeProperty = object : Property<Target, Long>(Long::class.java, "time") {
        override fun get(target: Target) = target.time
        override fun set(target: Target, value: Long) { target.time = value }
    }

    @Test
    fun animatesByNameFromStartToEnd() {
        val target = Target()
        val animator = ObjectAnimator.ofFloat(target, "x", 0f, 10f)
        animator.setDuration(1000)
        animator.addListener(listener)
        animator.start()
        // Start sets the first value right away, before any step runs.
        assertEquals(0f, target.x)
        assertEquals(listOf("start"), events)
        TestLoop.until { target.x > 0f }
        // Waiting only until x leaves 0 catches the animation part way, still below 10.
        assertEquals(true, target.x < 10f)
        TestLoop.until { events.size == 2 }
        assertEquals(10f, target.x)
        assertEquals(listOf("start", "end"), events)
        val fromCurrent = ObjectAnimator.ofFloat(target, "x", 4f)
        fromCurrent.setDuration(1000)
        fromCurrent.start()
        // With one value, the start comes from the target's current 10, so starting doesn't jump
        // to 4.
        assertEquals(10f, target.x)
    }

    @Test
    fun animatesByPropertyAndEndsAtOnceWithoutDuration() {
        val target = Target()
        val animator = ObjectAnimator.ofFloatProperty(target, xProperty, 4f, 8f)
        animator.setDuration(0)
        animator.addListener(listener)
        animator.start()
        // A zero duration puts the end value on the target as soon as the animator starts.
        assertEquals(8f, target.x)
        TestLoop.run(20)
        assertEquals(listOf("start", "end"), events)
        val longs = ObjectAnimator.ofLongProperty(target, timeProperty, 100L, 200L)
        longs.setDuration(50)
        longs.start()
        assertEquals(100L, target.time)
        TestLoop.until { !longs.isRunning() }
        assertEquals(200L, target.time)
    }

    @Test
    fun cancelStopsAndNegativeDurationIsRefused() {
        val target = Target()
        val animator = ObjectAnimator.ofFloat(target, "x", 0f, 10f)
        animator.setDuration(10_000)
        animator.addListener(listener)
        animator.start()
        TestLoop.run(30)
        animator.cancel()
        val x = target.x
        TestLoop.run(30)
        // After cancel, further steps leave x where it stopped.
        assertEquals(x, target.x)
        // Cancel is followed by end, so end listeners run however the animation stops.
        assertEquals(listOf("start", "cancel", "end"), events)
        events.clear()
        animator.start()
        animator.cancel()
        // Cancelling right after start gives the same three events, with no step in between.
        assertEquals(listOf("start", "cancel", "end"), events)
        assertThrows(IllegalArgumentException::class.java) { animator.setDuration(-1) }
    }

    @Test
    fun fastAnimatorReadsItsStartFromTheTarget() {
        val target = Target()
        val animator = ObjectAnimator2.of(target, "x")
        animator.setFloatValue(10f)
        animator.setDuration(50)
        animator.addListener(listener)
        animator.start()
        // The start value is read from the target, so x stays at 2 until a step runs.
        assertEquals(2f, target.x)
        TestLoop.until { events.size == 2 }
        assertEquals(10f, target.x)

        // ArgbEvaluator blends each colour channel separately, here going from blue to red.
        val tween = ObjectAnimator2.ofEvaluator(target, "color", ArgbEvaluator())
        tween.setObjectValue(0xff0000)
        tween.setDuration(1000)
        tween.start()
        assertEquals(0x0000ff, target.color)
        TestLoop.until { target.color != 0x0000ff }
        // Part way through, both the red and blue channels are non-zero, so the colour is a blend
        // rather than a jump.
        assertEquals(true, target.color and 0xff0000 != 0 && target.color and 0xff != 0)
        TestLoop.until { !tween.isRunning() }
        assertEquals(0xff0000, target.color)
    }

    @Test
    fun fastAnimatorCancels() {
        val target = Target()
        val animator = ObjectAnimator2.of(target, "x")
        animator.setFloatValue(10f)
        animator.setDuration(10_000)
        animator.addListener(listener)
        animator.start()
        TestLoop.run(30)
        animator.cancel()
        assertEquals(listOf("start", "cancel", "end"), events)
        // Once cancelled, the animator no longer reports itself as running.
        assertEquals(false, animator.isRunning())
        events.clear()
        animator.start()
        animator.cancel()
        assertEquals(listOf("start", "cancel", "end"), events)
        animator.start()
        animator.animateFrame(System.currentTimeMillis() - 500)
        assertEquals(true, animator.playTime >= 500)
    }
}
