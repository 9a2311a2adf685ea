package yo.host.ui

import android.view.View
import android.widget.Button
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.gl.controls.LayoutContainer
import rs.lib.gl.controls.TransparentButton
import rs.lib.mp.TestLoop
import stubs.StubServer
import yo.app.R
import yo.host.Host
import yo.host.ui.landscape.LandscapeActivity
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
        val label = { ((panel.content.getChildAt(0) as LayoutContainer).getChildAt(0) as TransparentButton).getLabel()!!.text }
        TestLoop.until { label() == "+15°C Partly cloudy" }
        assertEquals(true, panel.isVisible)
        TestLoop.until { WeatherManager.findFirstHome()?.getProviderId("current") == "owm" }

        val landscape = Robolectric.buildActivity(LandscapeActivity::class.java).setup().get()
        val add = landscape.findViewById<Button>(R.id.add_button)
        assertEquals(listOf(View.VISIBLE, "Add..."), listOf(add.visibility, add.text.toString()))
        assertEquals(View.INVISIBLE, landscape.findViewById<Button>(R.id.find_button).visibility)
    }
}
