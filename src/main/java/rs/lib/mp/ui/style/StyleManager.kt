package rs.lib.mp.ui.style

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Colours and numbers of the look by key; onChange tells each change.
 */
class StyleManager {
    private val colors = HashMap<String, Int>()
    private val floats = HashMap<String, Float>()
    val onChange = Signal<Event>()

    /**
     * -1 for a key without a colour.
     */
    fun getColor(key: String?): Int = colors[key] ?: -1

    /**
     * NaN for a key without a number.
     */
    fun getFloat(key: String?): Float = floats[key] ?: Float.NaN

    fun setColor(key: String, color: Int) {
        colors[key] = color
        // Every set is told, also one that stores the same value; the event names no key.
        onChange.dispatch(Event("change"))
    }

    fun setFloat(key: String, value: Float) {
        floats[key] = value
        onChange.dispatch(Event("change"))
    }
}
