/*
 * Tests the auth repository and view model against an in-memory Room database, the app's encrypted
 * store and one shared token holder. repository builds an AuthRepository over any ApiService. That
 * is either a Retrofit client for a given base URL or the in-process HeldPatients backend.
 * HeldPatients can pause patient lookups per id, so a test can make replies arrive after newer
 * actions. until polls a condition while idling the main looper, so work the view model posts to
 * that looper keeps moving while the test waits.
 */
package com.zenlevio.longevity.rules

import android.app.Application
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bratazo.data.local.AppDatabase
import com.bratazo.data.local.entity.AuthSessionEntity
import com.bratazo.data.network.api.ApiService
import com.bratazo.data.network.auth.AuthTokenHolder
import com.bratazo.data.network.dto.LoginRequestDto
import com.bratazo.data.network.dto.LoginResponseDto
import com.bratazo.data.network.dto.PatientResponseDto
import com.bratazo.data.repository.AuthRepository
import com.bratazo.di.NetworkModule
import com.zenlevio.longevity.Accounts
import com.zenlevio.longevity.core.security.AuthTokenInspector.ownerPrivilegeFromAccessToken
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.core.security.OwnerSecurityManager
import com.zenlevio.longevity.presentation.auth.AuthUiState
import com.zenlevio.longevity.presentation.auth.AuthViewModel
import java.net.ServerSocket
import java.util.Base64
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthRulesTest {
    /**
     * Builds a three-part token whose middle part is the payload in unpadded URL-safe Base64. The
     * outer parts are fixed, so only the payload varies: token("{}") gives "h.e30.s".
     */
    private fun token(payload: String) =
        "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toByteArray()) + ".s"

    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The database is in memory, so each test starts with no stored sessions. It is closed after
     * every test.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val store = EncryptedSessionStore.create(context)
    private val tokens = AuthTokenHolder()

    private fun repository(api: ApiService) =
        AuthRepository(api, db.authSessionDao(), db.patientHealthCacheDao(), tokens, store)

    private fun backend(baseUrl: String) = Retrofit.Builder().baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(NetworkModule.provideMoshi()))
        .build().create(ApiService::class.java)

    @After
    fun closeDatabase() = db.close()

    @Test
    fun loginChecksInputFirstAndFallsBackOfflineOnlyWithTheLastOnlinePassword() = runBlocking {
        // Opening and closing a socket on port 0 yields a free port that nothing listens on, so
        // calls to it fail to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        val offline = repository(backend("http://localhost:$closedPort/"))

        // Refused before any call: a call to the closed port would answer offline_no_session instead.
        assertEquals("invalid_credentials", offline.login("  ", "LongEnough#1").exceptionOrNull()?.message)
        assertEquals("invalid_credentials", offline.login(Accounts.OWNER, "Short#7").exceptionOrNull()?.message)
        // The input is valid but there has been no earlier online login to fall back to, so the
        // offline attempt ends with offline_no_session.
        assertEquals("offline_no_session", offline.login(Accounts.OWNER, Accounts.OWNER_PASSWORD).exceptionOrNull()?.message)

        val online = repository(backend(System.getProperty("longevity.api.baseUrl")))
            .login(Accounts.OWNER, Accounts.OWNER_PASSWORD).getOrThrow()
        assertFalse(online.isOfflineSession)
        // The token holder is cleared so the assertions below show that the offline login restores
        // the online token itself.
        tokens.clear()
        // AnyEight is not the last online password, so the offline fallback refuses it as
        // invalid_credentials and leaves no header set.
        assertEquals("invalid_credentials", offline.login(Accounts.OWNER, "AnyEight").exceptionOrNull()?.message)
        assertNull(tokens.authorizationHeader())
        // The padded, mixed-case email still matches the owner's last online session, and that
        // session carries the owner flag.
        val session = offline.login(" Owner@Clinic.Example ", Accounts.OWNER_PASSWORD).getOrThrow()
        assertTrue(session.isOfflineSession && session.isOwner)
        // The offline session brings back the exact access token of the online login, behind the
        // Bearer prefix.
        assertEquals("Bearer ${online.accessToken}", tokens.authorizationHeader())
    }

    /** A backend whose patient lookups wait while their patient id is [held]. */
    private inner class HeldPatients : ApiService {
        /**
         * Maps a patient id to a gate that its lookup awaits. Ids without an entry answer at once.
         */
        val held = mutableMapOf<String, CompletableDeferred<Unit>>()
        /**
         * Records every id requested, in order, so a test can wait until a lookup has started.
         */
        val asked = mutableListOf<String>()
        override suspend fun login(body: LoginRequestDto) =
            LoginResponseDto(token("""{"sub":"${body.email.substringBefore('@')}"}"""), "Bearer", 3600)
        override suspend fun getPatient(patientId: String): PatientResponseDto {
            asked += patientId
            held[patientId]?.await()
            // The answer echoes the requested id, so the cache row written for it carries that
            // same id.
            return PatientResponseDto(patientId, "P***", null)
        }
    }

    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Gives up after ten seconds with an IllegalStateException instead of hanging the
            // test.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Waits until the lookup of [patientId] has written its cache row, then lets its caller finish. */
    private fun awaitLookup(patientId: String) {
        // Twenty short idles after the row appears let the rest of the caller's coroutine run
        // before the test asserts.
        until { runBlocking { db.patientHealthCacheDao().getByPatientId(patientId) } != null }
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
    }

    @Test
    fun aLateRestoreOrRefreshLeavesTheNewerLoginOrLogout() {
        val api = HeldPatients()
        // An expiry of Long.MAX_VALUE keeps the stored session valid, so the new view model
        // restores it and looks up pat-a.
        val stored = AuthSessionEntity("a@x.example", token("""{"sub":"a"}"""), "Bearer", Long.MAX_VALUE, "pat-a", 0L)
        runBlocking { db.authSessionDao().upsert(stored) }
        val restore = CompletableDeferred<Unit>().also { api.held["pat-a"] = it }
        // Building the model starts the restore, and the pat-a gate holds it in the middle of its
        // lookup.
        val model = AuthViewModel(repository(api), OwnerSecurityManager(context, store))
        fun signedIn() = (model.state.value as? AuthUiState.LoggedIn)?.session?.email

        until { "pat-a" in api.asked }
        model.login("b@x.example", "LongEnough#1") // while the restore waits for pat-a
        until { signedIn() == "b@x.example" }
        // The old restore is released only now, after the newer login. The assertion below shows
        // that it does not replace b.
        restore.complete(Unit)
        awaitLookup("pat-a")
        assertEquals("b@x.example", signedIn())

        val refresh = CompletableDeferred<Unit>().also { api.held["pat-b"] = it }
        api.asked.clear()
        model.refreshPatient()
        until { "pat-b" in api.asked }
        // Logs out while the pat-b refresh is paused. When the refresh is released afterwards, it
        // must not bring the session back.
        model.logout()
        until { model.state.value == AuthUiState.Idle }
        refresh.complete(Unit)
        awaitLookup("pat-b")
        assertEquals(AuthUiState.Idle, model.state.value)
    }

    @Test
    fun onlyAJsonTrueOwnerClaimGrantsOwnerPrivilege() {
        // Spaces around the colon are accepted. The JSON boolean true is what grants owner
        // privilege.
        assertTrue(ownerPrivilegeFromAccessToken(token("""{"sub":"u0001","owner" : true}""")))
        // The string "true", false and a missing claim all grant nothing.
        for (payload in listOf("""{"owner":"true"}""", """{"owner":false}""", """{"sub":"u1001"}""")) {
            assertFalse(payload, ownerPrivilegeFromAccessToken(token(payload)))
        }
        // A token without dots, or one whose payload is not valid Base64, yields false rather than
        // throwing.
        assertFalse(ownerPrivilegeFromAccessToken("no-payload"))
        assertFalse(ownerPrivilegeFromAccessToken("h.%%%.s"))
    }
}
