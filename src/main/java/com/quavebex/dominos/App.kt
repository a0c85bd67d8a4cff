package com.quavebex.dominos

import android.app.Application
import di.appModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            // Each activity reloads its screen module over the previous one's.
            allowOverride(true)
            androidContext(this@App)
            modules(appModules)
        }
    }
}
