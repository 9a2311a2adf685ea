/*
 * Keeps a location's moment weather in step with the weather cache. It fills the weather once on
 * creation. After each finished load of this location it refills the weather and dispatches a
 * change that flags only the weather.
 */
package yo.lib.model.location.moment

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.task.TaskEvent
import yo.lib.model.location.Location
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager

/**
 * A location at a moment, with its weather; onChange tells what changed.
 */
class MomentModel(val location: Location) {
    val moment = Moment()
    val weather = MomentWeather()
    val onChange = Signal<Event>()

    init {
        updateWeather()
        WeatherManager.onLoadFinish.add(::onLoadFinish)
    }

    private fun onLoadFinish(e: Event) {
        val task = (e as TaskEvent).getTask() as WeatherLoadTask
        // The signal is shared by all locations, so loads of other locations arrive here too and
        // are dropped.
        if (task.getRequest().getLocationId() != location.id) return
        updateWeather()
        onChange.dispatch(DeltaEvent("change", MomentModelDelta(all = false, weather = true)))
    }

    private fun updateWeather() {
        weather.update(WeatherManager.getRecord(location.id, "current"), WeatherManager.getRecord(location.id, "forecast"))
    }
}
