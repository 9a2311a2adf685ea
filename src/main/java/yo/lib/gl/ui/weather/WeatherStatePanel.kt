/*
 * Shows a fading panel that reports the weather state of a moment model: updating, load error, no
 * data, expired data or the formatted weather label, with a details line for the station and
 * observation time and a "Change" button when a personal station looks broken. update() rebuilds
 * all of this from the model's weather, its error, the isConnected and isWeatherTaskRunning flags
 * and whether notificationTimer is running. It runs on model weather changes, timer ticks, press
 * changes and stage add. doInit must run first because update() uses the lateinit buttons.
 * Listeners are attached in doStageAdded and detached in doStageRemoved.
 */
package yo.lib.gl.ui.weather

import android.text.TextUtils
import app.core.graphics.AppGraphics
import app.core.model.data.weather.WeatherFormat
import kit.core.display.Sprite
import rs.lib.gl.controls.LayoutContainer
import rs.lib.gl.controls.Pressable
import rs.lib.gl.controls.RsThemeImpl
import rs.lib.gl.controls.SkinnedControl
import rs.lib.gl.controls.TransparentButton
import rs.lib.gl.controls.layout.LayoutSkin
import rs.lib.gl.controls.layout.VerticalLayout
import rs.lib.mp.RsError
import rs.lib.mp.LibConfig
import rs.lib.mp.Logger
import rs.lib.mp.MainThread
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.locale.Translator
import rs.lib.mp.network.NetworkMonitor
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ProxyTask
import rs.lib.mp.time.Timer
import yo.lib.model.location.moment.MomentModel
import yo.lib.model.location.moment.MomentModelDelta
import yo.lib.mp.model.weather.WeatherLoadTask

class WeatherStatePanel(val myMomentModel: MomentModel) : SkinnedControl(LayoutContainer(createRootLayout())) {
	private lateinit var labelButton: TransparentButton
	private lateinit var reloadButton: TransparentButton
	private lateinit var changeButton: TransparentButton
	private lateinit var horizontalContainer: LayoutContainer
	var wasManualUpdate: Boolean = false
	/**
	 * Read by update(): while true the label shows "Updating weather...", the reload button is
	 * hidden and the panel fades in.
	 */
	var isWeatherTaskRunning: Boolean = false
	var currentWeatherTask: CompositeTask? = null
	private lateinit var pencilIcon: Sprite
	/**
	 * Gates the reload button and the station-error check, and picks the "No connection" texts in
	 * update().
	 */
	var isConnected: Boolean = false
	/**
	 * When true, update() skips the expired-weather message and falls through to the default
	 * branch.
	 */
	var isInternetLockEnabled: Boolean = false
	private lateinit var smallPencilIcon: Sprite
	private lateinit var detailsButton: TransparentButton
	@JvmField
	val onAction = Signal<String>()
	@JvmField
	val onErrorAction = Signal<Any>()

	/**
	 * Whether the panel shows notifications about weather loading errors.
	 */
	@JvmField
	var showWeatherErrorFeedback: Boolean = true
	/**
	 * Built from NOTIFICATION_DELAY (milliseconds) and 1. While it runs, update() shows the error
	 * text or the formatted weather label, and each tick calls update() again.
	 */
	var notificationTimer: Timer = Timer(NOTIFICATION_DELAY, 1)

	/**
	 * Current weather load error.
	 */
	var currentError: RsError? = null
		private set

	val onConnectionChange = ConnectionChangeListener(this)

	private val onReloadAction = ReloadActionListener(this)

	private val onMomentModelChange = object: EventListener<Event> {
		override fun onEvent(event: Event?) {
			// Assumes every change event is a DeltaEvent carrying a MomentModelDelta; any other
			// event throws ClassCastException.
			val delta = (event as DeltaEvent).delta as MomentModelDelta
			if (delta.all || delta.weather) {
				update()
			}
		}
	}

	private val onWeatherTaskLaunch = WeatherTaskLaunchListener(this)
	val onWeatherTaskFinish = WeatherTaskFinishListener(this)
	val onWeatherTaskProgress = WeatherTaskProgressListener()

	private val tickNotification = object: EventListener<Event> {
		override fun onEvent(event: Event?) {
			update()
		}
	}

	private val handleMotion = object: EventListener<RsMotionEvent> {
		override fun onEvent(event: RsMotionEvent?) {
			val motion = event as RsMotionEvent
			// Every motion is marked handled before dispatch, so the panel takes all touches that
			// reach it.
			motion.handled = true
			if (motion.isTouchBegin()) {
				onTouchBegan(motion)
			} else if (motion.isTouchMove()) {
				onTouchMove()
			} else if (motion.isTouchEnd()) {
				onTouchEnd(motion)
			}
		}
	}

	var isEditable: Boolean = false
		set(value) {
			// Repeated assignments are ignored. The icon is changed only after init, because
			// detailsButton is created in doInit.
			if (field == value) {
				return
			}
			field = value
			setInteractive(value)
			if (isInitialized) {
				detailsButton.setIcon(if (value) smallPencilIcon else null)
			}
		}

	init {
		name = "weatherStatePanel"
		setVisible(false)
		// Starts hidden and fully transparent; update() raises the target alpha when there is
		// something to show.
		alpha = 0f
	}

	/**
	 * Checks whether the task tree contains a manually started weather load task.
	 */
	fun hasManualTask(task: CompositeTask): Boolean {
		// Walks the whole tree without stopping early and returns true if any leaf request is
		// manual. ProxyTask children are unwrapped first, and nested CompositeTasks are searched
		// recursively. Any other leaf is cast to WeatherLoadTask, so other task types throw.
		// Example: children [Proxy→Composite[load(manual=false)], load(manual=true)] gives false
		// from the nested part, then true from the second child.
		var manual = false
		val len = task.children.size
		var i = 0
		while (i < len) {
			var child = task.children[i]
			if (child is ProxyTask) {
				child = child.getTarget() ?: throw NullPointerException("task.target is null")
			}
			if (child is CompositeTask) {
				if (hasManualTask(child)) {
					manual = true
				}
				i++
				continue
			}
			if ((child as WeatherLoadTask).getRequest().manual) {
				manual = true
			}
			i++
		}
		return manual
	}

	private fun onTouchBegan(e: RsMotionEvent) {
		Logger.log("WeatherStatePanel.onTouchBegan(), e.consumed=" + e.consumed)
		// A touch already consumed elsewhere does not start a press on the panel.
		if (!e.consumed) {
			isPressed = true
		}
	}

	private fun onTouchEnd(e: RsMotionEvent) {
		Logger.log("WeatherStatePanel.onTouchEnd()")
		// Acts only if the press began here and the pointer is still over the panel. The change
		// button takes priority over the error action.
		if (myIsPressed && isHit && !e.consumed) {
			if (changeButton.isVisible) {
				onAction.dispatch(ACTION_CURRENT_SETTINGS)
			} else if (currentError != null) {
				onErrorAction.dispatch(null)
			}
		}
		// Always cleared. Through setPressed this runs reflectPress and update() whenever the
		// value changes.
		isPressed = false;
	}

	private fun onTouchMove() {
		reflectPress()
	}

	private fun reflectPress() {
		// The skin looks pressed only while the finger stays over the panel. Moving out clears the
		// visual without ending the press.
		val value = myIsPressed && isHit
		val skin = skin
		if (skin is Pressable) {
			skin.setPressed(value)
		}
		update()
	}

	/**
	 * Cancels the pressed state.
	 */
	fun cancelPress() {
		isPressed = false
	}

	override fun doDispose() {
		// Stopped first so no later tick can call update() on a disposed panel.
		notificationTimer.stop()
		super.doDispose()
	}

	override fun doInit() {
		// doInit needs the panel on a stage to read the theme and dpScale.
		val theme = stage?.getUiManager() ?: throw NullPointerException("stage is null")
		val skin = theme.getTheme() as RsThemeImpl
		this.pencilIcon = AppGraphics.getInstance().icons.createSprite("pencil")
		pencilIcon.setScaleX(1f)
		pencilIcon.setScaleY(1f)
		this.smallPencilIcon = AppGraphics.getInstance().icons.createSprite("pencil")
		// This second pencil sprite is scaled to 0.8 and shown on the details button while
		// isEditable is true. The full-size one goes on the change button.
		smallPencilIcon.setScaleX(0.8f)
		smallPencilIcon.setScaleY(0.8f)
		val layout = LayoutSkin()
		layout.setVerticalAlign(LayoutSkin.ALIGN_CENTER)
		this.horizontalContainer = LayoutContainer(layout)
		horizontalContainer.setOnlyVisible(true)
		content.addChild(horizontalContainer)

		val labelButton = TransparentButton()
		labelButton.autoSkin = true
		labelButton.name = "yo-transparent-button"
		labelButton.setPressEffect("alpha")
		labelButton.setHoverEffect("color")
		labelButton.init()
		val label = labelButton.requireLabel()
		label.setText("")
		// The label button is not interactive, so touches on it fall through to the panel's own
		// press handling.
		labelButton.setInteractive(false)
		this.labelButton = labelButton
		horizontalContainer.addChild(labelButton)
		labelButton.validate()

		val reloadButton = TransparentButton()
		reloadButton.autoSkin = true
		reloadButton.setPressEffect("alpha")
		reloadButton.setHoverEffect("color")
		this.reloadButton = reloadButton
		reloadButton.name = "yo-transparent-button"
		reloadButton.onClick.add(onReloadAction)
		val dp = theme.dpScale
		reloadButton.setIcon(AppGraphics.getInstance().icons.createSprite("reload"))
		reloadButton.pivotX = 0 * dp
		reloadButton.pivotY = 0 * dp
		// Gives the reload icon a square touch target of at least 44 dp.
		reloadButton.minTouchWidth = 44 * dp
		reloadButton.minTouchHeight = reloadButton.minTouchWidth
		horizontalContainer.addChild(reloadButton)

		val changeButton = TransparentButton()
		changeButton.autoSkin = true
		changeButton.name = "yo-transparent-button"
		changeButton.setPressEffect("alpha")
		changeButton.setHoverEffect("color")
		changeButton.init()
		changeButton.setPadding(0f)
		changeButton.setMinHeight(0f)
		val changeLabel = changeButton.requireLabel()
		changeLabel.setText(Translator.translate("Change"))
		changeButton.setIcon(pencilIcon)
		changeButton.setSize(TransparentButton.SIZE_NORMAL)
		changeButton.setInteractive(false)
		this.changeButton = changeButton
		changeButton.validate()
		content.addChild(changeButton)
		// Hidden until update() finds a station error.
		changeButton.setVisible(false)

		val detailsButton = TransparentButton()
		detailsButton.name = "yo-transparent-button"
		detailsButton.autoSkin = true
		detailsButton.setPressEffect("alpha")
		detailsButton.setHoverEffect("color")
		detailsButton.init()
		detailsButton.setPadding(0f)
		detailsButton.setMinHeight(0f)
		val detailsLabel = detailsButton.requireLabel()
		detailsLabel.setFontStyle(skin.getSmallFontStyle())
		detailsLabel.setMaxWidth(300 * dp)
		detailsButton.setInteractive(false)
		detailsButton.setSize(TransparentButton.SIZE_SMALL)
		this.detailsButton = detailsButton
		detailsButton.setVisible(false)
		detailsButton.validate()
		content.addChild(detailsButton)
	}

	override fun doStageAdded() {
		super.doStageAdded()
		// Listener wiring and update() must run on the UI thread; checkThread enforces it.
		threadController.checkThread()
		val theme = stage?.getUiManager() ?: throw NullPointerException("stage is null")
		val dp = theme.dpScale
		val skin = horizontalContainer.getLayoutAlgorithm() as LayoutSkin
		skin.setGap(10 * dp)
		notificationTimer.onTick.add(tickNotification)
		onMotion.add(handleMotion)
		myMomentModel.onChange.add(onMomentModelChange)
		myMomentModel.location.weather.getOnTaskLaunch().add(onWeatherTaskLaunch)
		MainThread.get().post(DoStageAddedTask(this))
		update()
	}

	override fun doStageRemoved() {
		// Network and task listener removal is posted, so it runs after this method returns.
		// currentWeatherTask is cleared there, not here.
		MainThread.get().post {
			NetworkMonitor.changeSignal.remove(onConnectionChange)
			val currentWeatherTask = currentWeatherTask
			if (currentWeatherTask != null) {
				currentWeatherTask.onFinishSignal.remove(onWeatherTaskFinish)
				currentWeatherTask.onProgressSignal.remove(onWeatherTaskProgress)
				this.currentWeatherTask = null
			}
		}
		myMomentModel.onChange.remove(onMomentModelChange)
		myMomentModel.location.weather.getOnTaskLaunch().remove(onWeatherTaskLaunch)
		notificationTimer.onTick.remove(tickNotification)
		onMotion.remove(handleMotion)
		super.doStageRemoved()
	}

	override fun setPressed(value: Boolean) {
		// Ignoring an unchanged value avoids a redundant reflectPress and update().
		if (myIsPressed == value) {
			return
		}
		myIsPressed = value
		reflectPress()
	}

	/**
	 * Updates display of the current weather state.
	 */
	fun update() {
		threadController.checkThread()
		val moment = myMomentModel.weather
		val locationInfo = myMomentModel.location.getInfo()

		var weatherForUi = false
		var error: RsError? = moment.getError()
		var isCurrent = moment.getType() == "current"
		var isExpired = moment.isExpired()

		// For forecasts, the type, error and expiry come from the snapshot instead of the moment.
		if (moment.isForecast()) {
			// it is forecast
			val snapshot = moment.snapshot
			isCurrent = snapshot.type == "current"
			error = snapshot.error
			isExpired = snapshot.isExpired
		}

		// A station is looked up only for current-type weather. It falls back to the server's
		// station when the location has none of its own.
		val stationInfo = when {
			isCurrent ->  { locationInfo?.getStationInfo() ?: locationInfo?.getServerInfo()?.getStation() }
			else -> null
		}

		// True only for a personal station, while online, with an error or expired data. Example:
		// personal, connected, no error, expired → true; the same station offline → false.
		val stationError = when {
			stationInfo == null -> false
			!stationInfo.isPersonal() -> false
			!isConnected -> false
			error == null && !isExpired -> false
			else -> true
		}
		
		// The reload button appears only for a visible, non-lock error when online and no task is
		// running.
		reloadButton.setVisible(!isWeatherTaskRunning && error != null && isConnected && showWeatherErrorFeedback && "internetAccessLocked" != error.getId())

		horizontalContainer.invalidateAll()
		this.currentError = error
		val code = if (error == null) null else error.getDescription()
		val errorText = if (error != null) Translator.translate(if (code != null) code else "Update error") else null
		val isLive = myMomentModel.moment.isLive()
		val label = labelButton.getLabel() ?: throw IllegalStateException("Required value was null.")
		// Branch order sets priority: running task, then error while the timer runs, then no data,
		// then expired, then default. Each branch resets isCurrent and isExpired for the
		// change-button test below.
		if (isWeatherTaskRunning) {
			label.setText(Translator.translate("Updating weather") + "...")
			labelButton.setIcon(null)
			weatherForUi = true
			isCurrent = false
			isExpired = false
		} else if (error != null && showWeatherErrorFeedback && "internetAccessLocked" != error.getId() && notificationTimer.isRunning()) {
			label.setText(Translator.translate(if (errorText != null) errorText else "Update error"))
			weatherForUi = true
			isCurrent = true
			isExpired = false
		} else if (!moment.hasData) {
			val noWeather = Translator.translate("No weather")
			label.setText(if (!isConnected) Translator.translate("No connection") else noWeather)
			weatherForUi = true
			isCurrent = false
			isExpired = false
		} else if (isExpired && showWeatherErrorFeedback && !isInternetLockEnabled) {
			val forecastExpired = Translator.translate("Weather expired")
			val forecast = when {
				moment.isForecast() -> Translator.translate("Forecast displayed")
				else -> forecastExpired
			}
			label.setText(when {
				stationError -> Translator.translate("Station is out of order")
				else ->  forecast
			})
			isExpired = true
			isCurrent = false
			weatherForUi = true
		} else {
			// With the timer stopped, the label text is left as is. On touch devices the panel
			// then shows only while pressed.
			if (!notificationTimer.isRunning()) {
				weatherForUi = if (LibConfig.touchEnabled) myIsPressed else false
			} else {
				label.setText(WeatherFormat.formatLabel(moment, isLive))
				weatherForUi = true
			}
			isCurrent = false
			isExpired = false
		}

		labelButton.setVisible(true)
		// Visible only for a station error in the error branch (isCurrent) or the expired branch
		// (isExpired).
		changeButton.setVisible(stationError && (isCurrent || isExpired))
		if (changeButton.isVisible) {
			if (stationInfo != null) {
				changeButton.setTitle(stationInfo.getName())
			} else {
				changeButton.setTitle(Translator.translate("Change"))
			}
		}
		// A hidden panel with nothing to show skips the details and alpha work entirely.
		if (!weatherForUi && !isVisible) {
			return
		}
		// Details are hidden only while updating offline with no error.
		val visible = !(isWeatherTaskRunning && error == null && !isConnected)
		if (detailsButton.isVisible != visible) {
			detailsButton.setVisible(visible)
			content.invalidate()
			invalidate()
		}
		if (visible) {
			// This uses the moment's own type, even for forecasts, unlike isCurrent above.
			val isRealTime = moment.getType() == "current"
			var text = when {
				isRealTime && stationInfo != null && stationInfo.getName() != null -> {
					val station = stationInfo.getName()
					var stationText = if (station != null) station else ""
					if (station != null) {
						val region = stationInfo.getRegion()
						if (region != null && region != station) {
							// Example: region "North", station "Hill" gives "North - Hill"; for a
							// non-personal station the translated "Airport" is prefixed.
							stationText = region + " - " + station
						}
						if (!stationInfo.isPersonal()) {
							stationText = Translator.translate("Airport") + " " + stationText
						}
					}
					stationText
				}
				else -> ""
			}
			
			// The observation time is appended for expired data with a known station. Forecasts
			// use the snapshot's observation time.
			if (stationInfo != null && isExpired) {
				text += "\n" + Translator.translate("Observed")
				val time = moment.observation.time
				text += " " + WeatherFormat.formatTime(if (moment.isForecast()) moment.snapshot.observationTime else time)
			}
			// Offline with data, the whole details text is replaced.
			if (!isConnected && moment.hasData) {
				text = Translator.translate("No connection")
			}
			detailsButton.requireLabel().setText(text)
			// Empty text hides the details button instead of showing a blank line.
			detailsButton.setVisible(!TextUtils.isEmpty(text))
			detailsButton.invalidate()
			invalidate()
		}
		var targetAlpha = 0f
		if (weatherForUi) {
			// A panel becoming visible starts at alpha 0, so it fades in toward the target.
			if (!isVisible) {
				alpha = 0f
			}
			targetAlpha = 1f
		}
		setTargetAlpha(targetAlpha)
		invalidate()
		labelButton.invalidate()
		horizontalContainer.invalidate()
		validate()
	}

	companion object {
		const val ACTION_CURRENT_SETTINGS = "currentSettings"
		const val NOTIFICATION_DELAY = 1000L
		const val MANUAL_UPDATE_NOTIFICATION_DELAY = 3000L

		private fun createRootLayout(): VerticalLayout {
			val verticalLayout = VerticalLayout()
			// Children align to the start edge of the current locale's reading direction.
			verticalLayout.setHorizontalAlign(VerticalLayout.ALIGN_LOCALE_START)
			return verticalLayout
		}
	}
}
