package rs.lib.mp.thread

import rs.lib.mp.TaskRunnable
import rs.lib.mp.event.Signal

/**
 * Runs work on one thread. The thread's frames reach tickSignal's listeners, where the thread has
 * frames; renderer is what draws there, null where nothing does.
 */
abstract class ThreadController {
    /**
     * Null until set; while null, checkThread lets every thread pass and isThread is false on all.
     */
    var thread: Thread? = null
    open val tickSignal: Signal<Any>? = null
    var renderer: Any? = null

    abstract fun queueAction(lambda: () -> Unit)

    open fun queueEvent(runnable: TaskRunnable) {
        queueAction { runnable.run() }
    }

    fun post(action: () -> Unit) {
        queueAction(action)
    }

    fun isThread(): Boolean = Thread.currentThread() === thread

    fun checkThread() {
        // A wrong thread throws rather than going on.
        if (thread != null && !isThread()) {
            throw IllegalStateException("Wrong thread: ${Thread.currentThread().name}, expected: ${thread?.name}")
        }
    }

    open fun dispose() {
    }
}
