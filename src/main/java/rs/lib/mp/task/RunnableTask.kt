package rs.lib.mp.task

/**
 * Runs doRun on the thread that starts it and finishes when doRun returns.
 */
abstract class RunnableTask : Task() {
    protected abstract fun doRun()

    override fun doStart() {
        // When doRun has already finished the task, finish does nothing. An exception from doRun
        // skips finish and goes to the caller of start.
        doRun()
        finish()
    }
}
