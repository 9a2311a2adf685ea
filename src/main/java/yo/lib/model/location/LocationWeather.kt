package yo.lib.model.location

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.WeatherRequest

/**
 * Loads a location's weather; each load is one task, told through the task launch signal.
 */
class LocationWeather(private val locationId: String) {
    private val onTaskLaunch = Signal<Event>()

    /**
     * The load that is running, if one is.
     */
    var currentTask: CompositeTask? = null
        private set

    fun getOnTaskLaunch(): Signal<Event> = onTaskLaunch

    /**
     * Loads the requests' weather, or gives the load that is running.
     */
    fun load(manual: Boolean, requestIds: List<String> = listOf("current", "forecast")): CompositeTask {
        // A running load is returned as is, with its own manual flag and requests; the new
        // arguments are then ignored.
        currentTask?.let { if (it.isRunning()) return it }
        val task = CompositeTask()
        for (requestId in requestIds) {
            task.add(WeatherManager.createLoadTask(WeatherRequest(locationId, requestId, manual)))
        }
        // Set before start, so currentTask already names this load while it starts.
        currentTask = task
        task.start()
        // Signalled after start, and only for a new load, never for a running one returned above.
        onTaskLaunch.dispatch(TaskEvent("launch", task))
        return task
    }
}
