/*
 * onCreate builds a GL view with a stub renderer, queues texture loading through the view's thread
 * controller, and makes a stage on the main thread scaled by the display density. When there is a
 * home location, a weather panel for it joins the stage, and the panel's actions and error
 * descriptions appear as toasts. Android touches become RsMotionEvent actions for the stage, and
 * onDestroy disposes the controller and then the stage.
 */
package yo.host.ui

import android.app.Activity
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.MotionEvent
import android.widget.Toast
import app.core.graphics.AppGraphics
import rs.lib.gl.GLSurfaceViewThreadController
import rs.lib.gl.controls.RsThemeImpl
import rs.lib.mp.MainThread
import rs.lib.mp.display.Stage
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.ui.UiManager
import stubs.StubRenderer
import yo.host.Host
import yo.lib.gl.ui.weather.WeatherStatePanel
import yo.lib.model.location.moment.MomentModel

/**
 * The main screen: a GL view, whose GL work goes through its thread controller, and the stage on
 * the main thread with the home location's weather panel. Touches on the view go to the stage.
 */
class MainActivity : Activity() {
  lateinit var stage: Stage
    private set
  var panel: WeatherStatePanel? = null
    private set
  private lateinit var glView: GLSurfaceView
  private lateinit var glController: GLSurfaceViewThreadController

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val renderer = StubRenderer()
    glView = GLSurfaceView(this)
    glView.setRenderer(renderer)
    glController = GLSurfaceViewThreadController(glView)
    glController.queueAction { AppGraphics.getInstance().icons.loadTextures() }
    val mainThread = MainThread.get()
    // The main thread's controller gets the same renderer that the GL view draws with.
    mainThread.renderer = renderer
    val dpScale = resources.displayMetrics.density
    stage = Stage(mainThread, UiManager(RsThemeImpl(dpScale), dpScale))
    val locations = Host.geti().model.getLocationManager()
    if (locations.getHome() != null) {
      val panel = WeatherStatePanel(MomentModel(locations.getLocation(locations.resolveHomeId())))
      panel.onAction.add { action: String? -> show(action) }
      // With no current error the description is null, and the toast is empty.
      panel.onErrorAction.add { _: Any? -> show(panel.currentError?.getDescription()) }
      stage.addChild(panel)
      this.panel = panel
    }
    glView.setOnTouchListener { _, event ->
      val action = when (event.actionMasked) {
        // Any other action, cancel and pointer changes included, counts as an end of the touch.
        MotionEvent.ACTION_DOWN -> RsMotionEvent.TOUCH_BEGIN
        MotionEvent.ACTION_MOVE -> RsMotionEvent.TOUCH_MOVE
        else -> RsMotionEvent.TOUCH_END
      }
      stage.dispatchMotion(RsMotionEvent(action, event.x, event.y))
      // Returning true takes every touch, and taking the down event is what lets the view receive
      // the moves and the end of the gesture.
      true
    }
    setContentView(glView)
  }

  private fun show(text: String?) {
    // A null text shows an empty toast.
    Toast.makeText(this, text ?: "", Toast.LENGTH_SHORT).show()
  }

  override fun onDestroy() {
    glController.dispose()
    stage.dispose()
    super.onDestroy()
  }
}
