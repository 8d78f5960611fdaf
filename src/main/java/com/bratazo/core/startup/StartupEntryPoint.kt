/*
 * Lets code that Hilt does not inject fetch the singleton StartupCoordinator from the
 * application-wide component.
 */
package com.bratazo.core.startup

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface StartupEntryPoint {
    fun startupCoordinator(): StartupCoordinator
}
