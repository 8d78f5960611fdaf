package com.bratazo.core.startup

/**
 * Lets callers fetch the StartupCoordinator without constructor injection.
 */
interface StartupEntryPoint {
    fun startupCoordinator(): StartupCoordinator
}
