package yo.lib.gl.ui.weather

import rs.lib.mp.Logger
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.network.NetworkMonitor
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent

/**
 * The network came or went: the panel shows the new state.
 */
class ConnectionChangeListener(private val panel: WeatherStatePanel) : EventListener<Any> {
	override fun onEvent(event: Any?) {
		// The event's content is ignored; the state is read afresh from NetworkMonitor.
		panel.isConnected = NetworkMonitor.isOnline()
		panel.update()
	}
}

/**
 * The reload button: loads the current weather again, as the user asked.
 */
class ReloadActionListener(private val panel: WeatherStatePanel) : EventListener<Event> {
	override fun onEvent(event: Event?) {
		// true marks the load manual, and only the current request is loaded. A load that is
		// already running is returned instead of a new one being started.
		panel.myMomentModel.location.weather.load(true, listOf("current"))
	}
}

/**
 * A weather load began: the panel follows it until it finishes.
 */
class WeatherTaskLaunchListener(private val panel: WeatherStatePanel) : EventListener<Event> {
	override fun onEvent(event: Event?) {
		// Throws where the event is not a TaskEvent of a CompositeTask.
		val task = (event as TaskEvent).getTask() as CompositeTask
		// Detach from the previous load first, so its late finish or progress can't reach the
		// panel.
		panel.currentWeatherTask?.let {
			it.onFinishSignal.remove(panel.onWeatherTaskFinish)
			it.onProgressSignal.remove(panel.onWeatherTaskProgress)
		}
		panel.currentWeatherTask = task
		panel.isWeatherTaskRunning = true
		// Worked out once at launch; the finish listener picks the notification delay from it.
		panel.wasManualUpdate = panel.hasManualTask(task)
		task.onFinishSignal.add(panel.onWeatherTaskFinish)
		task.onProgressSignal.add(panel.onWeatherTaskProgress)
		panel.update()
	}
}

/**
 * The weather load finished: the panel tells its outcome for a while, longer after a load the
 * user asked for.
 */
class WeatherTaskFinishListener(private val panel: WeatherStatePanel) : EventListener<Event> {
	override fun onEvent(event: Event?) {
		val task = (event as TaskEvent).getTask() as CompositeTask
		task.onFinishSignal.remove(this)
		task.onProgressSignal.remove(panel.onWeatherTaskProgress)
		// Cleared only when this is still the followed task, so a newer load launched meanwhile
		// stays followed.
		if (panel.currentWeatherTask === task) panel.currentWeatherTask = null
		panel.isWeatherTaskRunning = false
		val timer = panel.notificationTimer
		// The timer's delay is set before each start, so a manual load's longer delay never
		// carries over to the next load.
		timer.delay = if (panel.wasManualUpdate) WeatherStatePanel.MANUAL_UPDATE_NOTIFICATION_DELAY else WeatherStatePanel.NOTIFICATION_DELAY
		timer.start()
		panel.update()
	}
}

class WeatherTaskProgressListener : EventListener<Event> {
	override fun onEvent(event: Event?) {
		Logger.log("WeatherStatePanel, weather load progress: " + (event as TaskEvent).getTask().name)
	}
}

/**
 * The panel's setup on the model thread once it is on stage: it follows the network and a
 * weather load that is already running.
 */
class DoStageAddedTask(private val panel: WeatherStatePanel) : () -> Unit {
	override fun invoke() {
		// Listen first, then read the state, so a change in between is not missed.
		NetworkMonitor.changeSignal.add(panel.onConnectionChange)
		panel.isConnected = NetworkMonitor.isOnline()
		val task = panel.myMomentModel.location.weather.currentTask
		// A load launched before the panel listened is picked up as if its launch had just been
		// signalled.
		if (task != null && task.isRunning()) WeatherTaskLaunchListener(panel).onEvent(TaskEvent("launch", task))
		panel.update()
	}
}
