/*
 * Wraps a Kotlin function as an EventListener that calls the function with each event.
 */
package rs.lib.mp.event

object EventListeners {
    fun <T> create(f: (T) -> Unit): EventListener<T> = EventListener { f(it) }
}
