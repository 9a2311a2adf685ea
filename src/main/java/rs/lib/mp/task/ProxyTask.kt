package rs.lib.mp.task

import rs.lib.mp.event.Event

/**
 * Stands for its target in a task tree: starts it if nobody has, and finishes as it does.
 */
class ProxyTask(private val target: Task?) : Task() {
    fun getTarget(): Task? = target

    override fun doStart() {
        val target = target ?: return finish()
        if (target.isFinished) return follow()
        target.onFinishSignal.add(::onTargetFinish)
        if (!target.isStarted) target.start()
    }

    private fun onTargetFinish(e: Event) {
        target?.onFinishSignal?.remove(::onTargetFinish)
        follow()
    }

    private fun follow() {
        val error = target?.error
        if (error != null) errorFinish(error) else if (target?.isCancelled == true) cancel() else finish()
    }
}
