package rs.lib.mp.thread

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import rs.lib.mp.event.Signal

/**
 * The main thread's controller. Its tick signal is driven by the main looper's frames, asked for
 * only while the signal has listeners, and carries the frame time in milliseconds.
 */
class MainThreadController(looper: Looper) : ThreadController() {
    private val handler = Handler(looper)

    private val frameCallback = Choreographer.FrameCallback { frameTimeNanos ->
        tickSignal.dispatch(frameTimeNanos / 1_000_000)
        // Asked after the dispatch; once the last listener is gone, no further frame is asked for.
        requestFrame()
    }

    override val tickSignal: Signal<Any> = object : Signal<Any>() {
        override fun onAdd() {
            // The first add starts the frames.
            requestFrame()
        }
    }

    init {
        thread = looper.thread
    }

    private fun requestFrame() {
        if (!tickSignal.hasListeners()) return
        val choreographer = Choreographer.getInstance()
        // Removed first, so that the callback is never posted twice.
        choreographer.removeFrameCallback(frameCallback)
        choreographer.postFrameCallbackDelayed(frameCallback, FRAME_DELAY_MS)
    }

    override fun queueAction(lambda: () -> Unit) {
        handler.post { lambda() }
    }

    companion object {
        /**
         * The next frame is asked for a little later than at once, so that a looper that runs all
         * that is due (Robolectric's idle) comes to an end between frames.
         */
        private const val FRAME_DELAY_MS = 10L
    }
}
