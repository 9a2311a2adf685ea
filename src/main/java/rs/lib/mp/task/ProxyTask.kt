package rs.lib.mp.task

/**
 * Stands for its target in a task tree.
 */
class ProxyTask(private val target: Task?) : Task() {
    /**
     * May be null.
     */
    fun getTarget(): Task? = target
}
