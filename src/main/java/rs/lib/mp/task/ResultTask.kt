package rs.lib.mp.task

/**
 * A ThreadTask with a result, set by doRun or by what doRun posts to the main thread.
 */
abstract class ResultTask<T> : ThreadTask() {
    /**
     * Null until doRun, or the work it posts, sets it.
     */
    var result: T? = null
}
