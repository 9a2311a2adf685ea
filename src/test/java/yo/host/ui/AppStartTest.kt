/*
 * Starts the app end to end against a `StubServer` with home location "2643743". It waits for the
 * panel label to show the home weather. It then makes a load fail and checks that a tap on the GL
 * view shows the error as a toast. Finally it checks the landscape screen's buttons, and that
 * queueing on a destroyed wallpaper engine logs no "dead thread" message.
 */
package yo.host.ui

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import rs.lib.gl.controls.LayoutContainer
import rs.lib.gl.controls.TransparentButton
import rs.lib.mp.TestLoop
import stubs.StubServer
import yo.app.R
import yo.host.Host
import yo.host.ui.landscape.LandscapeActivity
import yo.host.wallpaper.LiveWallpaperService
import yo.lib.mp.model.weather.WeatherManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Host::class)
class AppStartTest {
    companion object {
        private val server = StubServer(File("stubs/data"))

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.start()
            System.setProperty("yo.server", server.origin)
            System.setProperty("yo.home", "2643743")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("yo.server")
            System.clearProperty("yo.home")
        }
    }

    @Test
    fun showsTheHomeWeatherAndTheLandscapeScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val panel = main.panel!!
        // The label is read through the panel's first `LayoutContainer` and its first
        // `TransparentButton`. It is evaluated again on every poll.
        val label = { ((panel.content.getChildAt(0) as LayoutContainer).getChildAt(0) as TransparentButton).getLabel()!!.text }
        TestLoop.until { label() == "+15°C Partly cloudy" }
        assertEquals(true, panel.isVisible)
        TestLoop.until { WeatherManager.findFirstHome()?.getProviderId("current") == "owm" }

        // A failed load: a tap on the GL view reaches the panel, whose error the screen shows.
        System.setProperty("yo.server", "http://127.0.0.1:1")
        panel.myMomentModel.location.weather.load(false)
        TestLoop.until { label() == "Error" }
        val glView = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // A down and then an up event at (1,1) on the content view's first child, the GL view,
        // make up one tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        System.setProperty("yo.server", server.origin)

        val landscape = Robolectric.buildActivity(LandscapeActivity::class.java).setup().get()
        val add = landscape.findViewById<Button>(R.id.add_button)
        // Restoring the server property lets the landscape screen show "Add..." while the find
        // button stays invisible.
        assertEquals(listOf(View.VISIBLE, "Add..."), listOf(add.visibility, add.text.toString()))
        assertEquals(View.INVISIBLE, landscape.findViewById<Button>(R.id.find_button).visibility)

        val engine = Robolectric.setupService(LiveWallpaperService::class.java).onCreateEngine() as LiveWallpaperService.WallpaperEngine
        engine.onDestroy()
        // The action is queued after `onDestroy`, and no log line may contain "dead thread".
        engine.threadController.queueAction { }
        assertEquals(listOf<String>(), ShadowLog.getLogs().map { it.msg }.filter { it.contains("dead thread") })
    }
}
