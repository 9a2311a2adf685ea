package rs.lib.mp

import android.util.Log

/**
 * The log of the app and its libraries, written to the Android log under one tag unless a caller
 * gives its own.
 */
object Logger {
    private const val TAG = "yo"

    @JvmStatic
    fun log(message: String) {
        // Info level, under the shared tag.
        Log.i(TAG, message)
    }

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun logFormatted(tag: String, format: String, vararg args: Any?) {
        // String.format uses the default locale, so a number may print with a decimal comma.
        Log.i(tag, String.format(format, *args))
    }

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun debugFormat(tag: String, format: String, vararg args: Any?) {
        Log.d(tag, String.format(format, *args))
    }

    @JvmStatic
    fun warn(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun severe(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun error(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun error(t: Throwable) {
        // Passing the throwable puts its stack trace in the log.
        Log.e(TAG, t.toString(), t)
    }

    @JvmStatic
    fun logException(t: Throwable) {
        Log.e(TAG, t.toString(), t)
    }

    /**
     * An error worth reporting, with its details (a stack trace, for example).
     */
    @JvmStatic
    fun report(message: String, details: String?) {
        // The message and details go on separate lines; null details print as "null".
        Log.e(TAG, "$message\n$details")
    }
}
