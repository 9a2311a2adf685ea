package rs.lib.mp.task

import rs.lib.mp.MainThread
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/**
 * Runs its children and finishes when all of them have; a child's error ends it with that error.
 * onProgressSignal tells each child's finish.
 */
open class CompositeTask : Task() {
    val children = ArrayList<Task>()
    val onProgressSignal = Signal<Event>()

    /**
     * One listener object, shared by every child.
     */
    private val onChildFinish = EventListener<Event> { e -> childFinished((e as TaskEvent).getTask()) }

    fun add(task: Task) {
        add(task, true)
    }

    /**
     * While this task runs, a child added with startNow false starts only after the caller has
     * returned to the thread's loop, not from inside the caller (a finish callback, say).
     */
    fun add(task: Task, startNow: Boolean) {
        children.add(task)
        task.onFinishSignal.add(onChildFinish)
        // Before this task starts, children only wait; doStart starts them.
        if (!isRunning()) return
        if (startNow) {
            task.start()
        } else {
            MainThread.get().post {
                // Checked again, as this task may have finished, or the child started, before the
                // post runs.
                if (isRunning() && !task.isStarted) task.start()
            }
        }
    }

    override fun doStart() {
        for (child in ArrayList(children)) {
            // A copy, as a child's start may add children. A child that fails at once ends this
            // task, and the rest are not started.
            if (!child.isStarted && !isFinished) child.start()
        }
        // With no children, or all of them already finished, the task finishes here.
        checkComplete()
    }

    private fun childFinished(child: Task) {
        // After an error or a cancel, the finish of further children changes nothing.
        if (isFinished) return
        // Progress comes before the error check, so listeners hear the finish of the child that
        // ends the task too.
        onProgressSignal.dispatch(TaskEvent("progress", child))
        val error = child.error
        if (error != null) {
            errorFinish(error)
            return
        }
        checkComplete()
    }

    private fun checkComplete() {
        if (isRunning() && children.all { it.isFinished }) finish()
    }
}
