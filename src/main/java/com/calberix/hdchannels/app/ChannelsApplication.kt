/*
 * Keeps the running Application in a static field so code without a Context can reach the
 * application context.
 */
package com.calberix.hdchannels.app

import android.app.Application
import android.content.Context

class ChannelsApplication : Application() {
    override fun onCreate() {
        // Set before super.onCreate so appContext works even during it; reading appContext earlier
        // throws UninitializedPropertyAccessException.
        instance = this
        super.onCreate()
    }
    companion object {
        private lateinit var instance: ChannelsApplication
        val appContext: Context
            get() = instance.applicationContext
    }
}
