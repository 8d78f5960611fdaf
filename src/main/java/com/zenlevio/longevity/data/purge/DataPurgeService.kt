package com.zenlevio.longevity.data.purge

import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.domain.repository.AnalysisRepository
import java.util.UUID

/**
 * 원격 기록 삭제 + 로컬 세션 wipe + 익명 ID 회전 + 무료 등급 downgrade 절차.
 *
 * - repository.purgeUserRecords (실패해도 이후 단계 진행 + pending wipe 저장)
 * - wipeLocalSession + onAuthStateCleared
 * - rotateIdentity (onIdentityRotated callback) + downgradeToFree
 */
class DataPurgeService(
    private val repository: AnalysisRepository,
    private val sessionStore: EncryptedSessionStore,
    private val subscriptionManager: SubscriptionManager,
    private val anonymousUserIdProvider: () -> String,
    private val purgeCredentialProvider: () -> String,
    private val onIdentityRotated: (String) -> Unit,
    private val onAuthStateCleared: suspend () -> Unit = {},
) {

    /**
     * 접근권 + 데이터 wipe 절차.
     *
     * @return 원격 삭제 성공 여부와 각 단계 결과를 담은 PurgeResult.
     */
    suspend fun purgeAllUserData(): Result<PurgeResult> {
        // The wipe removes the credential and rotation replaces the ID, so both are captured first
        // for the remote call and any retry.
        val idSnapshot = anonymousUserIdProvider()
        val credentialSnapshot = purgeCredentialProvider()

        val remoteResult = repository.purgeUserRecords(idSnapshot, credentialSnapshot)
        val remoteSucceeded = remoteResult.isSuccess
        // A failed remote delete adds the old ID and credential to those kept for
        // retryPendingRemotePurge. A success retries pending values left by an earlier failure.
        if (!remoteSucceeded) {
            addPending(DataLifecycleRegistry.KEY_PURGE_PENDING_ID, idSnapshot)
            addPending(DataLifecycleRegistry.KEY_PURGE_PENDING_CREDENTIAL, credentialSnapshot)
        } else {
            retryPendingRemotePurge()
        }

        // Local steps run even after a remote failure. An exception here yields Result.failure,
        // never a PurgeResult with localWipeSucceeded false.
        return runCatching {
            // The wipe must come before rotation, because it removes KEY_ANONYMOUS_USER_ID, which
            // rotateIdentity then rewrites.
            wipeLocalSession()
            onAuthStateCleared()
            val newId = rotateIdentity()
            subscriptionManager.downgradeToFree()

            PurgeResult(
                success = remoteSucceeded,
                remoteWipeSucceeded = remoteSucceeded,
                localWipeSucceeded = true,
                identityRotated = newId.isNotBlank(),
                failedPhase = if (remoteSucceeded) null else PurgePhase.REMOTE_WIPE,
            )
        }
    }

    /**
     * 이전에 실패한 원격 wipe를 저장된 pending ID/credential로 재시도.
     */
    suspend fun retryPendingRemotePurge(): Result<Unit> {
        val pendingId = sessionStore.getString(DataLifecycleRegistry.KEY_PURGE_PENDING_ID)
            ?: return Result.success(Unit)
        // An ID without a credential fails and keeps the ID. A failed remote call keeps both for a
        // later retry.
        val pendingCredential = sessionStore.getString(DataLifecycleRegistry.KEY_PURGE_PENDING_CREDENTIAL)
            ?: return Result.failure(IllegalStateException("purge_pending_credential_missing"))
        // Each failed purge added its ID and credential at the same place in both lists; the
        // pairs whose call fails again stay pending.
        val failed = pendingId.split(PENDING_SEPARATOR).zip(pendingCredential.split(PENDING_SEPARATOR))
            .associateWith { (id, credential) -> repository.purgeUserRecords(id, credential) }
            .filterValues { it.isFailure }
        if (failed.isEmpty()) {
            sessionStore.remove(DataLifecycleRegistry.KEY_PURGE_PENDING_ID)
            sessionStore.remove(DataLifecycleRegistry.KEY_PURGE_PENDING_CREDENTIAL)
        } else {
            sessionStore.putString(
                DataLifecycleRegistry.KEY_PURGE_PENDING_ID,
                failed.keys.joinToString(PENDING_SEPARATOR) { it.first },
            )
            sessionStore.putString(
                DataLifecycleRegistry.KEY_PURGE_PENDING_CREDENTIAL,
                failed.keys.joinToString(PENDING_SEPARATOR) { it.second },
            )
        }
        return failed.values.firstOrNull() ?: Result.success(Unit)
    }

    private fun addPending(key: String, value: String) {
        sessionStore.putString(key, listOfNotNull(sessionStore.getString(key), value).joinToString(PENDING_SEPARATOR))
    }

    private fun wipeLocalSession() {
        for (key in DataLifecycleRegistry.ALL_SESSION_KEYS) {
            sessionStore.remove(key)
        }
    }

    /**
     * 새 익명 ID 생성 + 저장 + 호출자에게 전파.
     */
    private fun rotateIdentity(): String {
        val newId = UUID.randomUUID().toString()
        sessionStore.putString(DataLifecycleRegistry.KEY_ANONYMOUS_USER_ID, newId)
        onIdentityRotated(newId)
        return newId
    }

    private companion object {
        const val PENDING_SEPARATOR = ","
    }
}
