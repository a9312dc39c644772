/*
 * Tracks whether an internet connection is available and publishes changes as booleans. While
 * monitoring is on, a broadcast receiver for connectivity-change intents hands each intent to
 * updateListener. updateListener compares the intent with the cached isConnected flag and emits
 * false on a loss, and true only when a connection returns after being lost. The
 * isMonitoringEnabled setter registers or unregisters that receiver, and init applies the
 * constructor flag through it.
 */
package fi.selbenix.common.networking

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import fi.selbenix.common.Log
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

class NetworkStateProvider(private val context: Context, monitorConnectionState: Boolean = false) {
    private val connectivityBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                updateListener(intent)
            }
        }
    }

    /**
     * A PublishSubject does not replay, so new subscribers get only later changes and must query
     * isInternetConnectionAvailable for the current state.
     */
    private val connectionListenerSubject = PublishSubject.create<Boolean>()
    val connectionListener: Observable<Boolean> = connectionListenerSubject

    /**
     * Property initializers run in declaration order, so the subject and this flag exist before
     * init registers the receiver that uses them.
     */
    private var isConnected: Boolean = isInternetConnectionAvailable()

    var isMonitoringEnabled: Boolean = false
        set(value) {
            // Returning early on an unchanged value stops a second registration of the receiver,
            // and stops an unregister of a receiver that was never registered.
            if (value == field) {
                return
            }
            field = value

            if (value) {
                Log.debug { "Monitoring internet connection state" }
                context.registerReceiver(connectivityBroadcastReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
            } else {
                Log.debug { "Stopping monitoring of internet connection state" }
                context.unregisterReceiver(connectivityBroadcastReceiver)
            }
        }

    init {
        isMonitoringEnabled = monitorConnectionState
    }

    @SuppressLint("MissingPermission")
    fun isInternetConnectionAvailable() = Companion.isInternetConnectionAvailable(context)

    fun isWifiAvailable() =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
            .run {
                // A network id of -1 means Wi-Fi is enabled but not associated with any network.
                isWifiEnabled && this.connectionInfo.networkId != -1
            }

    private fun updateListener(intent: Intent) {
        // Every loss broadcast emits false, even when already disconnected. Any other broadcast
        // emits true only when the cached flag was false, so repeated connected broadcasts stay
        // silent.
        if (intent.extras?.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY) == true) {
            Log.debug { "Internet connection lost" }
            isConnected = false
            connectionListenerSubject.onNext(false)
        } else if (!isConnected) {
            Log.debug { "Regained internet connection" }
            isConnected = true
            connectionListenerSubject.onNext(true)
        }
    }

    companion object {
        /**
         * @return `true` if the network connection is available, otherwise `false`.
         */
        @SuppressLint("MissingPermission")
        fun isInternetConnectionAvailable(context: Context): Boolean {
            return try {
                val activeNetworkInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                activeNetworkInfo?.isConnectedOrConnecting ?: false
            } catch (e : Throwable) {
                Log.warn(e)
                true // Assume a connection if the state cannot be queried.
            }
        }
    }
}
