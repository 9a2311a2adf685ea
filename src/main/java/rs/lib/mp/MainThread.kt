/*
 * Holds one controller for Android's main looper, created on the first get call.
 */
package rs.lib.mp

import android.os.Looper
import rs.lib.mp.thread.MainThreadController
import rs.lib.mp.thread.ThreadController

object MainThread {
    private val controller by lazy { MainThreadController(Looper.getMainLooper()) }

    @JvmStatic
    fun get(): ThreadController = controller
}
