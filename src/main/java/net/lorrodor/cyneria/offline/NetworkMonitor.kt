package net.lorrodor.cyneria.offline

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Observes system connectivity. [isOnline] is true when the default network has the
 * internet capability, and emits changes as the network state changes.
 *
 * Starts lazily via [start].
 */
object NetworkMonitor {

    /**
     * Starts as true, so reads made before start() has run, or after it returned early, report
     * online.
     */
    private val _isOnline = MutableStateFlow(true)

    /** True when the device currently reports a network with internet capability. */
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    @Volatile
    private var started = false

    fun start(context: Context) {
        // The lock-free check skips locking once started. The check inside the lock keeps two
        // racing threads from registering two callbacks.
        if (started) return
        synchronized(this) {
            if (started) return
            // If the service is missing, this returns without setting started, so a later call
            // tries again.
            val cm = context.applicationContext
                .getSystemService(ConnectivityManager::class.java) ?: return
            // Prime with current state.
            _isOnline.value = hasInternet(cm, cm.activeNetwork)

            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    _isOnline.value = hasInternet(cm, network)
                }
                override fun onCapabilitiesChanged(
                    network: Network,
                    caps: NetworkCapabilities,
                ) {
                    // These callbacks follow only the system's default network. This reflects
                    // whichever network the device currently routes through.
                    _isOnline.value = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }
                override fun onLost(network: Network) {
                    _isOnline.value = false
                }
            }
            cm.registerDefaultNetworkCallback(callback)
            started = true
        }
    }

    /** Snapshot for synchronous reads. */
    fun isOnlineNow(context: Context): Boolean {
        start(context)
        return _isOnline.value
    }

    private fun hasInternet(cm: ConnectivityManager, network: Network?): Boolean {
        val caps = network?.let { cm.getNetworkCapabilities(it) } ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
