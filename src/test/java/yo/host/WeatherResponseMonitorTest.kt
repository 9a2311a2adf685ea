/*
 * Runs weather loads through `WeatherManager` against a `StubServer` that serves files from
 * `stubs/data`. The server is reached through the "yo.server" system property, which is set once
 * for the class. The test checks that the server clock offset sets the saved GMT correction. It
 * also checks that location digests update from responses, including a parent city's digest
 * through `cityId`, and that the first home forecast is recorded.
 */
package yo.host

import kotlinx.serialization.json.jsonObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.TestLoop
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.time.TimeUtil
import stubs.StubServer
import yo.lib.model.repository.Options
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.WeatherRequest
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Host::class)
class WeatherResponseMonitorTest {
    companion object {
        private val server = StubServer(File("stubs/data"))

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.start()
            System.setProperty("yo.server", server.origin)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("yo.server")
        }
    }

    /**
     * `load` starts one load task for the location and request, then pumps the looper until the
     * task finishes.
     */
    private fun load(locationId: String, requestId: String = "current") {
        val task = WeatherManager.createLoadTask(WeatherRequest(locationId, requestId, false))
        task.start()
        TestLoop.until { task.isFinished }
    }

    private fun putInfo(id: String, json: String) = LocationInfoCollection.put(LocationInfo(id, JsonUtil.parse(json)!!.jsonObject))

    private fun digest(id: String) = LocationInfoCollection.get(id).getServerInfo().getDigest()

    @Test
    fun checksWeatherResponses() {
        server.clockOffsetMinutes = 14
        load("2643743")
        // With the server clock 14 minutes off, the correction stays at 0.
        assertEquals(0, TimeUtil.getGmtCorrection())
        assertNull(WeatherManager.findFirstHome())
        TestLoop.until { digest("2643743") == "london-7" }

        // A stale digest is replaced once the location loads again.
        putInfo("2643743", """{"digest":"old"}""")
        load("2643743")
        TestLoop.until { digest("2643743") == "london-7" }

        putInfo("2648110", """{"digest":"greenwich-3","cityId":"2643743"}""")
        putInfo("2643743", """{"digest":"old"}""")
        // Loading Greenwich, whose `cityId` points to London, also refreshes London's digest.
        load("2648110")
        TestLoop.until { digest("2643743") == "london-7" }

        server.clockOffsetMinutes = 45
        load("2643743")
        // An offset of 45 minutes gives a correction of 60, and that value is saved in `Options`.
        assertEquals(60, TimeUtil.getGmtCorrection())
        assertEquals(60, Options.read().getInt("gmtCorrection", 0))

        Host.geti().model.getLocationManager().homeId = "2643743"
        load("2648110")
        // Once the home id is set, loading another location still records no first home.
        assertNull(WeatherManager.findFirstHome())
        load("2643743")
        load("2643743", "forecast")
        val firstHome = WeatherManager.findFirstHome()!!
        assertEquals("2643743", firstHome.getLocationId())
        assertEquals("owm", firstHome.getProviderId("current"))
        assertNull(firstHome.getProviderId("forecast"))
        // Loading the home's "current" and "forecast" records a first home. It notes the "owm"
        // provider for "current", no provider for "forecast", and saves the entry in `Options`.
        assertEquals(true, Options.read().getString("firstHome", null)!!.contains("owm"))

        // A new start reads back the saved correction.
        TimeUtil.setGmtCorrection(0)
        Host.geti().onCreate()
        assertEquals(60, TimeUtil.getGmtCorrection())
    }
}
