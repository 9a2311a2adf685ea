/*
 * Timing rests on the controller's frame signal. On each frame, tick compares the uptime with
 * nextTime and fires onTick only once that time is due. A tick therefore lands on the first frame
 * at or past the delay rather than exactly on it.
 */
package rs.lib.mp.time

import android.os.SystemClock
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.thread.ThreadController
import rs.lib.mp.thread.ThreadUtil

/**
 * Ticks every delay milliseconds, repeatCount times (0 for no end), on the frames of the thread
 * that starts it.
 */
class Timer @JvmOverloads constructor(var delay: Long, private val repeatCount: Int = 0) {
    @JvmField
    val onTick = Signal<Event>()
    private var controller: ThreadController? = null
    private var nextTime = 0L
    private var count = 0

    fun isRunning(): Boolean = controller != null

    fun start() {
        // Restarting resets the count and times the first tick from now.
        if (isRunning()) stop()
        val controller = checkNotNull(ThreadUtil.getCurrentController()) { "Timer started on a thread without a controller" }
        this.controller = controller
        count = 0
        nextTime = SystemClock.uptimeMillis() + delay
        checkNotNull(controller.tickSignal).add(::tick)
    }

    fun stop() {
        controller?.tickSignal?.remove(::tick)
        controller = null
    }

    private fun tick(frameTime: Any?) {
        val now = SystemClock.uptimeMillis()
        if (now < nextTime) return
        // The next tick counts from this frame, not from the planned time, so a late frame pushes
        // every later tick back.
        nextTime = now + delay
        count++
        if (repeatCount in 1..count) stop()
        // stop runs before dispatch, so with repeatCount 3 the third tick's listeners already see
        // isRunning false and may start the timer again.
        onTick.dispatch(Event("tick"))
    }
}
