package rs.lib.mp.event

/**
 * Listeners of one kind of event: EventListeners or Kotlin functions, called in the order they
 * were added. The same function reference removes what it added.
 */
open class Signal<T> {
    /**
     * Both kinds are held as Any. A listener added twice is called twice, and each remove takes
     * out one of them.
     */
    private val listeners = ArrayList<Any>()

    fun add(listener: EventListener<T>) {
        addAny(listener)
    }

    fun add(listener: (T) -> Unit) {
        addAny(listener)
    }

    fun remove(listener: EventListener<T>) {
        listeners.remove(listener)
    }

    fun remove(listener: (T) -> Unit) {
        listeners.remove(listener)
    }

    fun hasListeners(): Boolean = listeners.isNotEmpty()

    @Suppress("UNCHECKED_CAST")
    fun dispatch(value: T? = null) {
        // A copy, so a listener may add or remove listeners during the dispatch; such changes
        // count from the next dispatch.
        for (listener in ArrayList(listeners)) {
            if (listener is EventListener<*>) {
                (listener as EventListener<T?>).onEvent(value)
            } else {
                (listener as (T?) -> Unit)(value)
            }
        }
    }

    private fun addAny(listener: Any) {
        listeners.add(listener)
        onAdd()
    }

    /**
     * Called after each add; a subclass uses it to start its source of events.
     */
    protected open fun onAdd() {
    }
}
