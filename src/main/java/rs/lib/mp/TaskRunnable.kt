/*
 * A one-method task as a fun interface, so a Kotlin lambda can stand for it.
 */
package rs.lib.mp

fun interface TaskRunnable {
    fun run()
}
