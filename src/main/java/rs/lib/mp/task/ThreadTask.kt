package rs.lib.mp.task

import rs.lib.mp.MainThread
import rs.lib.mp.RsError
import java.util.concurrent.Executors

/**
 * Runs doRun on a worker thread and finishes on the main thread. An exception thrown by doRun
 * ends the task in an error.
 */
abstract class ThreadTask : Task() {
    protected abstract fun doRun()

    override fun doStart() {
        // Taken on the starting thread, before the work moves to the worker.
        val main = MainThread.get()
        executor.execute {
            try {
                doRun()
            } catch (e: Exception) {
                // Takes the place of an error doRun set. Only Exception is caught.
                error = RsError("error", e.toString())
            }
            // finish always runs on the main thread, so every finish listener runs there.
            main.post { finish() }
        }
    }

    companion object {
        /**
         * Daemon threads do not keep the JVM alive; a new thread is made when none is idle.
         */
        private val executor = Executors.newCachedThreadPool { r -> Thread(r, "ThreadTask").apply { isDaemon = true } }
    }
}
