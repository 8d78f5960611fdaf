/*
 * Launches two startup steps in one background coroutine: the auth repository's syncTokenHolder is
 * called first, then the purge service's retryPendingRemotePurge.
 */
package com.bratazo.core.startup

import com.zenlevio.longevity.data.purge.DataPurgeService
import com.bratazo.data.repository.AuthRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Singleton
class StartupCoordinator @Inject constructor(
    private val authRepository: AuthRepository,
    private val dataPurgeService: DataPurgeService
) {

    /**
     * SupervisorJob keeps a failed job from cancelling this scope, so later run() calls can still
     * launch; work runs on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Returns at once, and each call starts a new job.
     */
    fun run() {
        scope.launch {
            authRepository.syncTokenHolder()
            dataPurgeService.retryPendingRemotePurge()
        }
    }
}
