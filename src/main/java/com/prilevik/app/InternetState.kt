/*
 * Tracks whether a network is available, as a singleton reached through instance. On API 24 and
 * above it registers a default-network callback once, at construction, which sets isConnected on
 * availability and on loss. Below API 24, each read of isConnected queries ConnectivityManager
 * again.
 */
package com.prilevik.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build

class InternetState {

    /**
     * Starts false, so on API 24 and above it reads as disconnected until the callback's first
     * onAvailable arrives.
     */
    var isConnected: Boolean = false
        get() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) checkConnectionOld()
            return field
        }
        private set

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerNetworkCallback()
        } else {
            checkConnectionOld()
        }
    }

    companion object {

        /**
         * Holder is initialized on first access, so the InternetState is built then; App.onCreate
         * makes that happen at launch.
         */
        val instance: InternetState
            get() = Holder.instance

    }

    private object Holder {
        var instance: InternetState = InternetState()
    }

    fun checkConnectionOld() {
        val connectivityManager = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting
    }

    fun registerNetworkCallback() {
        try {
            val connectivityManager =
                App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            connectivityManager?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    isConnected = true
                }

                override fun onLost(network: Network) {
                    isConnected = false
                }
            })
        } catch (e: Throwable) {
            // Registration failures are ignored
        }
    }
}
