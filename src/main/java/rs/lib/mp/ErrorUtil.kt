/*
 * Gives a throwable's stack trace as text through Kotlin's standard stackTraceToString.
 */
package rs.lib.mp

object ErrorUtil {
    @JvmStatic
    fun stackTraceToString(t: Throwable): String = t.stackTraceToString()
}
