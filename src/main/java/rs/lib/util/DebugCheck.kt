package rs.lib.util

import rs.lib.mp.LibConfig
import rs.lib.mp.Logger

object DebugCheck {
    /**
     * Logs the message, in debug builds, when the unwanted condition holds.
     */
    @JvmStatic
    fun check(condition: Boolean, message: String) {
        // Never throws. The message is built by the caller even when nothing is logged.
        if (LibConfig.isDebug && condition) Logger.error(message)
    }
}
