package rs.lib.mp.task

import rs.lib.mp.LibConfig
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * A piece of work that starts once and finishes once: with success, with an error, or cancelled.
 * On finish, doFinish runs first, then onFinishCallback, then onFinishSignal's listeners.
 */
abstract class Task {
    var name: String? = null

    @JvmField
    var onFinishCallback: Callback? = null
    val onFinishSignal = Signal<Event>()
    var error: RsError? = null
    var isCancelled = false
        private set
    var isFinished = false
        private set
    var isStarted = false
        private set
    var userCanRetryAfterError = false

    /**
     * Where the task was made, kept in debug builds for error reports.
     */
    var constructionStack: String? = if (LibConfig.isDebug) Throwable().stackTraceToString() else null

    fun isRunning(): Boolean = isStarted && !isFinished

    fun isSuccess(): Boolean = isFinished && error == null && !isCancelled

    fun start() {
        // A second start throws, also after a finish.
        check(!isStarted) { "Task already started, name=$name" }
        isStarted = true
        doInit()
        // doInit may end the task by cancel or error, and then doStart is skipped.
        if (!isFinished) doStart()
    }

    open fun cancel() {
        if (isFinished) return
        // Set before finish, so doFinish and the listeners see it.
        isCancelled = true
        finish()
    }

    fun errorFinish(error: RsError) {
        if (isFinished) return
        this.error = error
        finish()
    }

    protected fun finish() {
        // A task finishes once; later cancel, errorFinish or finish do nothing.
        if (isFinished) return
        // Set before the callbacks, so one that calls finish or cancel again is ignored.
        isFinished = true
        val event = TaskEvent("finish", this)
        doFinish(event)
        onFinishCallback?.onFinish(event)
        onFinishSignal.dispatch(event)
    }

    protected open fun doInit() {
    }

    /**
     * The work of the kind of task, after doInit.
     */
    protected open fun doStart() {
    }

    protected open fun doFinish(e: TaskEvent) {
    }

    protected open fun doRetry(hardReset: Boolean) {
    }

    interface Callback {
        fun onFinish(e: TaskEvent)
    }
}
