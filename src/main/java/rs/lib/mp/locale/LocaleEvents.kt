/*
 * A global signal for a locale change, dispatched with a null value.
 */
package rs.lib.mp.locale

import rs.lib.mp.event.Signal

object LocaleEvents {
    val onChange = Signal<Any>()

    fun dispatchChange() {
        onChange.dispatch()
    }
}
