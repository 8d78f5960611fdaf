package com.zenlevio.longevity.rules

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bratazo.data.local.AppDatabase
import com.bratazo.data.local.entity.AuthSessionEntity
import com.bratazo.data.network.api.ApiService
import com.bratazo.data.network.auth.AuthTokenHolder
import com.bratazo.data.repository.AuthRepository
import com.bratazo.di.NetworkModule
import com.zenlevio.longevity.Accounts
import com.zenlevio.longevity.core.security.AuthTokenInspector.ownerPrivilegeFromAccessToken
import java.net.ServerSocket
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthRulesTest {
    private fun token(payload: String) =
        "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toByteArray()) + ".s"

    @Test
    fun loginChecksInputFirstAndFallsBackToTheStoredSessionOffline() = runBlocking {
        val closedPort = ServerSocket(0).use { it.localPort }
        val api = Retrofit.Builder().baseUrl("http://localhost:$closedPort/")
            .addConverterFactory(MoshiConverterFactory.create(NetworkModule.provideMoshi()))
            .build().create(ApiService::class.java)
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
        val tokens = AuthTokenHolder()
        val repository = AuthRepository(api, db.authSessionDao(), db.patientHealthCacheDao(), tokens)

        // Refused before any call: a call to the closed port would answer offline_no_session instead.
        assertEquals("invalid_credentials", repository.login("  ", "LongEnough#1").exceptionOrNull()?.message)
        assertEquals("invalid_credentials", repository.login(Accounts.OWNER, "Short#7").exceptionOrNull()?.message)
        assertEquals("offline_no_session", repository.login(Accounts.OWNER, "LongEnough#1").exceptionOrNull()?.message)

        val stored = token("""{"sub":"u0001","owner":true}""")
        db.authSessionDao().upsert(
            AuthSessionEntity(Accounts.OWNER, stored, "Bearer", System.currentTimeMillis() + 60_000, "pat-u0001", 0L),
        )
        val session = repository.login(" Owner@Clinic.Example ", "LongEnough#1").getOrThrow()
        assertTrue(session.isOfflineSession && session.isOwner)
        assertEquals("Bearer $stored", tokens.authorizationHeader())
        db.close()
    }

    @Test
    fun onlyAJsonTrueOwnerClaimGrantsOwnerPrivilege() {
        assertTrue(ownerPrivilegeFromAccessToken(token("""{"sub":"u0001","owner" : true}""")))
        for (payload in listOf("""{"owner":"true"}""", """{"owner":false}""", """{"sub":"u1001"}""")) {
            assertFalse(payload, ownerPrivilegeFromAccessToken(token(payload)))
        }
        assertFalse(ownerPrivilegeFromAccessToken("no-payload"))
        assertFalse(ownerPrivilegeFromAccessToken("h.%%%.s"))
    }
}
