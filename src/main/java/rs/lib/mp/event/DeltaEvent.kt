package rs.lib.mp.event

/**
 * A change event that carries what has changed.
 */
class DeltaEvent(type: String, val delta: Any?) : Event(type)
