/*
 * Checks that `NetworkMonitor` passes connectivity callbacks on to the main thread, and that it
 * judges being online by the active network's transport. `setUp` hands the application to
 * `ContextProvider` so the monitor can reach `ConnectivityManager`. The test then drives the
 * single callback the monitor registered with the shadow.
 */
package rs.lib.mp.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import rs.lib.mp.ContextProvider
import rs.lib.mp.TestLoop

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {
    private lateinit var cm: ConnectivityManager

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        ContextProvider.setContext(context)
        cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Replaces the active network's capabilities with a single transport type.
     */
    private fun transport(type: Int) {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(type)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    @Test
    fun tellsChangesOnTheMainThreadAndOnlineByTransport() {
        val threads = ArrayList<Thread>()
        NetworkMonitor.changeSignal.add { _: Any? -> threads.add(Thread.currentThread()) }
        // `single()` fails if the monitor registered no callback or more than one.
        val callback = shadowOf(cm).networkCallbacks.single()
        val worker = Thread { callback.onLost(cm.activeNetwork!!) }
        worker.start()
        worker.join()
        TestLoop.until { threads.isNotEmpty() }
        // `onLost` was called from a worker thread, yet the signal fired once, on the main
        // looper's thread.
        assertEquals(listOf(Looper.getMainLooper().thread), threads)

        transport(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(true, NetworkMonitor.isOnline())
        transport(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals(true, NetworkMonitor.isOnline())
        transport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        assertEquals(false, NetworkMonitor.isOnline())
        shadowOf(cm).setActiveNetworkInfo(null)
        // Wi-Fi and cellular count as online while Bluetooth does not. With no active network
        // info, the monitor reports offline.
        assertEquals(false, NetworkMonitor.isOnline())
    }
}
