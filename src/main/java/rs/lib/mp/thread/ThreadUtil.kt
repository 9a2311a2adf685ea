package rs.lib.mp.thread

import rs.lib.mp.MainThread

object ThreadUtil {
    /**
     * The controller of the calling thread, null on a thread that has none.
     */
    @JvmStatic
    fun getCurrentController(): ThreadController? {
        val main = MainThread.get()
        // Only the main thread has a controller; every other thread gets null.
        return if (main.isThread()) main else null
    }
}
