/*
 * Keeps a static App reference that other classes read through instance, and creates InternetState
 * in onCreate so connectivity tracking starts at launch.
 */
package com.prilevik.app

import android.app.Application

class App: Application() {
    init {
        app = this
    }

    override fun onCreate() {
        super.onCreate()
        InternetState.instance
    }

    companion object {
        private lateinit var app: App

        const val URL =  "https://landing.example/campaign?apk=ok"

        init {
            app = App()
        }

        val instance: App
            get() = app
    }
}
