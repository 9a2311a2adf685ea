/*
 * Drives WeatherStatePanel against the stub server under Robolectric and checks the text of its
 * label and details buttons as connectivity, loading, expiry and the location's station change.
 * Each test first calls show, which builds the Location and its panel and adds the panel to the
 * stage. load and the getters below need that panel. The getters read the panel's children by
 * position at each access, so they see the current layout. setUp must come first: the context is
 * set before setOnline reads it, and the yo.server property is set to the running server's origin.
 */
package yo.lib.gl.ui.weather

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import rs.lib.gl.controls.LayoutContainer
import rs.lib.gl.controls.RsThemeImpl
import rs.lib.gl.controls.TransparentButton
import rs.lib.mp.ContextProvider
import rs.lib.mp.MainThread
import rs.lib.mp.TestLoop
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.display.Stage
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.network.NetworkMonitor
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.ui.UiManager
import stubs.StubServer
import yo.lib.model.location.Location
import yo.lib.model.location.moment.MomentModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WeatherStatePanelTest {
    private val server = StubServer(File("stubs/data"))
    private val stage = Stage(MainThread.get(), UiManager(RsThemeImpl(1f), 1f))
    private lateinit var location: Location
    private lateinit var panel: WeatherStatePanel
    /**
     * Child 0 of the content is taken as a row holding the label button at 0 and the reload button
     * at 1. A different layout makes these casts fail with ClassCastException.
     */
    private val row get() = panel.content.getChildAt(0) as LayoutContainer
    private val reload get() = row.getChildAt(1) as TransparentButton
    private val change get() = panel.content.getChildAt(1) as TransparentButton
    /**
     * The !! makes a button without a label fail the test at once with a NullPointerException.
     */
    private val label get() = (row.getChildAt(0) as TransparentButton).getLabel()!!.text
    private val details get() = (panel.content.getChildAt(2) as TransparentButton).getLabel()!!.text

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        ContextProvider.setContext(context)
        setOnline(true)
        server.start()
        // offersReloadAfterAFailedLoad points this property elsewhere to make loads fail, then
        // restores this origin.
        System.setProperty("yo.server", server.origin)
    }

    private fun show(locationId: String) {
        location = Location(locationId)
        panel = WeatherStatePanel(MomentModel(location))
        stage.addChild(panel)
        // Runs the loop so the new panel settles before its label is read; the first test expects
        // No weather at this point.
        TestLoop.run(20)
    }

    @After
    fun tearDown() = server.stop()

    private fun setOnline(online: Boolean) {
        val cm = ContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // The shadow gives the active network WiFi transport when online and only Bluetooth when
        // not; the first test expects the Bluetooth case to show No connection.
        shadowOf(capabilities).addTransportType(if (online) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_BLUETOOTH)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
        // The label is asserted right after this call without running the loop, so this dispatch
        // is what lets the panel see the new state in time.
        NetworkMonitor.changeSignal.dispatch()
    }

    private fun load() {
        location.weather.load(false)
        // The label must change synchronously, before the loop runs. The wait then lasts until the
        // panel reports its weather task done, whether the load succeeded or failed.
        assertEquals("Updating weather...", label)
        TestLoop.until { !panel.isWeatherTaskRunning }
    }

    private fun tap(target: DisplayObject) {
        val t = target.worldTransform
        // A begin and an end at the same point, offset by one from elements 4 and 5 of the
        // target's world transform, make one tap on the target.
        stage.dispatchMotion(RsMotionEvent(RsMotionEvent.TOUCH_BEGIN, t[4] + 1, t[5] + 1))
        stage.dispatchMotion(RsMotionEvent(RsMotionEvent.TOUCH_END, t[4] + 1, t[5] + 1))
    }

    @Test
    fun showsTheWeatherStateAndFades() {
        show("2643743")
        assertEquals("No weather", label)
        setOnline(false)
        assertEquals("No connection", label)
        setOnline(true)
        // The location info comes from the same file the stub server answers with, so the details
        // show that file's station name.
        LocationInfoCollection.put(LocationInfo("2643743", JsonUtil.parse(File("stubs/data/locations/2643743.json").readText())!!.jsonObject))
        load()
        assertEquals("+15°C Partly cloudy", label)
        assertEquals("Airport London - City Airport", details)
        // After a successful load the panel must first become fully shown, then fade out and hide
        // itself.
        TestLoop.until { panel.alpha == 1f && panel.isVisible }
        TestLoop.until { panel.alpha == 0f && !panel.isVisible }

        // Moving the last successful download one hour back (3,600,000 ms) makes the current
        // record expired on the next update. The details then also gain the observation time,
        // which the stub server sets ten minutes before its own clock.
        WeatherManager.getRecord("2643743", "current")!!.setSuccessfulDownloadTimeMillis(System.currentTimeMillis() - 3_600_000)
        panel.update()
        assertEquals("Weather expired", label)
        assertEquals(true, details.startsWith("Airport London - City Airport\nObserved "))

        // Replacing the info with a personal station switches the label to Station is out of order
        // and shows the change button.
        LocationInfoCollection.put(LocationInfo("2643743", JsonUtil.parse("""{"station":{"name":"Home","isPersonal":true}}""")!!.jsonObject))
        panel.update()
        assertEquals("Station is out of order", label)
        assertEquals(true, change.isVisible)
        val actions = ArrayList<String>()
        panel.onAction.add { actions.add(it) }
        // The loop runs before the tap. The listener records each action, so the assertion checks
        // for exactly one ACTION_CURRENT_SETTINGS.
        TestLoop.run(20)
        tap(panel)
        assertEquals(listOf(WeatherStatePanel.ACTION_CURRENT_SETTINGS), actions)
    }

    @Test
    fun offersReloadAfterAFailedLoad() {
        show("2648110")
        // Set after show and before load, so the explicit load's requests fail.
        System.setProperty("yo.server", "http://127.0.0.1:1")
        load()
        // The load ends with its first failed request; the other may still change the label.
        TestLoop.until { label == "Error" }
        assertEquals(true, reload.isVisible)
        val errors = ArrayList<Any?>()
        // One tap on the panel in its error state must raise exactly one error action.
        panel.onErrorAction.add { it: Any? -> errors.add(it) }
        TestLoop.run(20)
        tap(panel)
        assertEquals(1, errors.size)
        // Restoring the server before tapping reload lets the retry succeed. After that, the
        // reload button must be hidden again.
        System.setProperty("yo.server", server.origin)
        tap(reload)
        assertEquals("Updating weather...", label)
        TestLoop.until { !panel.isWeatherTaskRunning }
        assertEquals("+15°C Clear", label)
        assertEquals(false, reload.isVisible)
    }
}
