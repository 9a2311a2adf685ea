/*
 * Process-wide singleton that watches network connectivity, dispatches changeSignal when it
 * changes, and reports whether the device is online. Registration happens once, in the object's
 * init, on first access. From Lollipop it registers a ConnectivityCallback for cellular, Wi-Fi,
 * VPN and Ethernet networks. Below that it registers a receiver for the legacy connectivity
 * broadcast. The callback posts each dispatch to the main thread, and the receiver dispatches from
 * onReceive. isOnline queries ConnectivityManager on every call and does not use the registered
 * listeners.
 */
package rs.lib.mp.network

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import rs.lib.mp.ContextProvider
import rs.lib.mp.Logger
import rs.lib.mp.MainThread
import rs.lib.mp.event.Signal

object NetworkMonitor {
    /**
     * Carries no payload, so listeners must re-check the state themselves, for example with
     * isOnline.
     */
    val changeSignal = Signal<Any>()

    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "android.net.conn.CONNECTIVITY_CHANGE") {
                changeSignal.dispatch()
            }
        }
    }

    class ConnectivityCallback() : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Network callbacks arrive off the main thread, so the dispatch is posted to it.
            MainThread.get().post { NetworkMonitor.changeSignal.dispatch() }
        }

        /**
         * Fires for each matching network that is lost, even if another one stays connected.
         */
        override fun onLost(network: Network) {
            MainThread.get().post { NetworkMonitor.changeSignal.dispatch() }
        }
    }

    init {
        register();
    }

    // Uses network callbacks where available, else the connectivity broadcast
    @SuppressLint("MissingPermission")
    private fun register() {
        val context = ContextProvider.getContext()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val connectivityCallback = ConnectivityCallback()
            val req = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .build()
            // Reports onAvailable and onLost for every network that matches the request, not only
            // the default one.
            cm.registerNetworkCallback(req, connectivityCallback)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cm.registerDefaultNetworkCallback(ConnectivityCallback())
        } else {
            // Older systems rely on the connectivity broadcast, handled by connectivityReceiver.
            val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
            context.registerReceiver(connectivityReceiver, intentFilter)
        }
    }

    @SuppressLint("MissingPermission")
    fun isOnline(): Boolean {
        val context = ContextProvider.getContext()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // No active network, or no capabilities for it, counts as offline.
            val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            var result = false
            // Any one of these four transports makes the result true; a network with another
            // transport gives false, and internet reachability is not checked.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                result = true
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                result = true
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                result = true
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                result = true
            }
            return result
        } else {
            // Below Q the NetworkInfo API is used, and a null active network means offline.
            val ni = cm.activeNetworkInfo
            var connected = false
            if (ni != null) {
                connected = ni.isConnected
            }
            Logger.log("isConnected, Classic=$connected, activeNetwork=$ni")
            return connected
        }
    }
}
