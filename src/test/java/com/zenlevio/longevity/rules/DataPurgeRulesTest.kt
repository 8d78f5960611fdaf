/*
 * Checks that DataPurgeService wipes local data even when the remote purge fails, and queues
 * failed remote purges for a later retry or purge. The fake repository fails every purge until
 * online is set, and it records each id and credential it is sent. The service gets lambdas for
 * the current id, the credential, a rotation callback and, in the first test, an auth-clear
 * callback. The tests read the two pending store keys to see what is queued.
 */
package com.zenlevio.longevity.rules

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.core.subscription.SubscriptionTier
import com.zenlevio.longevity.data.purge.DataLifecycleRegistry.KEY_ANONYMOUS_USER_ID
import com.zenlevio.longevity.data.purge.DataLifecycleRegistry.KEY_CONSENT_POLICY_VERSION
import com.zenlevio.longevity.data.purge.DataLifecycleRegistry.KEY_PURGE_PENDING_CREDENTIAL
import com.zenlevio.longevity.data.purge.DataLifecycleRegistry.KEY_PURGE_PENDING_ID
import com.zenlevio.longevity.data.purge.DataPurgeService
import com.zenlevio.longevity.data.purge.PurgePhase
import com.zenlevio.longevity.data.purge.PurgeResult
import com.zenlevio.longevity.domain.model.AnalysisResult
import com.zenlevio.longevity.domain.model.AnonymizedAnalysisRequest
import com.zenlevio.longevity.domain.model.DemographicProfile
import com.zenlevio.longevity.domain.repository.AnalysisRepository
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataPurgeRulesTest {
    /**
     * The other two members throw if called. purges keeps every call, so the tests can count
     * retries and see their order.
     */
    private class FakeRepository : AnalysisRepository {
        var online = false
        val purges = mutableListOf<Pair<String, String>>()
        override suspend fun fetchLocalizedBaseline(profile: DemographicProfile): Result<Float> = error("unused")
        override suspend fun analyze(request: AnonymizedAnalysisRequest): Result<AnalysisResult> = error("unused")
        override suspend fun purgeUserRecords(anonymousUserId: String, purgeCredential: String): Result<Unit> {
            purges += anonymousUserId to purgeCredential
            return if (online) Result.success(Unit) else Result.failure(IOException("offline"))
        }
    }

    @Test
    fun failedRemotePurgeIsKeptForRetryWhileTheLocalWipeRuns() = runBlocking {
        val store = EncryptedSessionStore.create(ApplicationProvider.getApplicationContext())
        // Starting on PRO lets the test see the wipe drop the tier back to FREE.
        val subscriptions = SubscriptionManager(store).apply { unlockTier(SubscriptionTier.PRO, null) }
        store.putString(KEY_CONSENT_POLICY_VERSION, "2026-07-31")
        val repository = FakeRepository()
        var rotated: String? = null
        var authCleared = false
        val service = DataPurgeService(
            repository, store, subscriptions, { "anon-old" }, { "cred-old" }, { rotated = it }, { authCleared = true },
        )
        // Reads both pending keys as one pair. A result of null to null means nothing is queued.
        fun pending() = store.getString(KEY_PURGE_PENDING_ID) to store.getString(KEY_PURGE_PENDING_CREDENTIAL)

        // Even offline, the purge returns a success Result. The expected PurgeResult ends in phase
        // REMOTE_WIPE, and the failed id and credential are stored as pending.
        assertEquals(PurgeResult(false, false, true, true, PurgePhase.REMOTE_WIPE), service.purgeAllUserData().getOrThrow())
        assertEquals("anon-old" to "cred-old", pending())
        // The local wipe runs regardless of the remote failure. It removes the consent version,
        // resets the tier, clears auth and stores the new id that was passed to the rotation
        // callback.
        assertNull(store.getString(KEY_CONSENT_POLICY_VERSION))
        assertEquals(SubscriptionTier.FREE, subscriptions.currentTier())
        assertTrue(authCleared)
        assertEquals(rotated, store.getString(KEY_ANONYMOUS_USER_ID))
        assertNotEquals("anon-old", rotated)

        // A failed retry returns failure and leaves the pending pair unchanged.
        assertTrue(service.retryPendingRemotePurge().isFailure)
        assertEquals("anon-old" to "cred-old", pending())
        repository.online = true
        assertTrue(service.retryPendingRemotePurge().isSuccess)
        assertEquals(null to null, pending())
        // There are three calls, all with the old pair: the first purge, the failed retry and the
        // successful retry. The rotated id is never sent.
        assertEquals(List(3) { "anon-old" to "cred-old" }, repository.purges)
    }

    @Test
    fun aLaterPurgeKeepsAndRetriesThePendingOnesOfEarlierFailures() = runBlocking {
        val store = EncryptedSessionStore.create(ApplicationProvider.getApplicationContext())
        val repository = FakeRepository()
        var n = 1
        val service = DataPurgeService(
            repository, store, SubscriptionManager(store), { "anon-$n" }, { "cred-$n" }, { n++ },
        )
        fun pending() = store.getString(KEY_PURGE_PENDING_ID) to store.getString(KEY_PURGE_PENDING_CREDENTIAL)

        service.purgeAllUserData()
        service.purgeAllUserData() // both fail: the second keeps the first's values
        // Pending entries are joined with commas in failure order. The second failure appends to
        // the first instead of replacing it.
        assertEquals("anon-1,anon-2" to "cred-1,cred-2", pending())

        repository.online = true
        assertTrue(service.purgeAllUserData().getOrThrow().remoteWipeSucceeded)
        assertEquals(null to null, pending())
        // The two offline purges made one call each and did not retry the queue. The third purge
        // sends anon-3 first and then retries anon-1 and anon-2 in stored order.
        assertEquals(listOf(1, 2, 3, 1, 2).map { "anon-$it" to "cred-$it" }, repository.purges)
    }
}
