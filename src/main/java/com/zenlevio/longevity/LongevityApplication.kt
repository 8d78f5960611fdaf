/*
 * Runs once the application is created: after the base setup, it obtains the startup coordinator
 * through a Hilt entry point and runs it.
 */
package com.zenlevio.longevity

import android.app.Application
import com.bratazo.core.startup.StartupEntryPoint
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class LongevityApplication : Hilt_LongevityApplication() {

    override fun onCreate() {
        super.onCreate()
        EntryPointAccessors.fromApplication(this, StartupEntryPoint::class.java).startupCoordinator().run()
    }
}
