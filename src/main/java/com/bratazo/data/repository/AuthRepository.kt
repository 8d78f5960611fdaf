/*
 * Signs a user in against the remote API, stores the session and a patient summary locally, and
 * falls back to stored state when the network fails. An online login writes three things: the
 * session row, a salted password hash in the encrypted store, and the token in AuthTokenHolder. It
 * then tries to refresh the patient cache. An offline login later checks the password against that
 * hash. The getPatient, syncTokenHolder and offline paths treat a session as expired once
 * expiresAtEpochMs is at or before the current time, and clearAuthState wipes all stored state
 * together.
 */
package com.bratazo.data.repository

import com.zenlevio.longevity.core.security.AuthTokenInspector
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.bratazo.data.local.dao.AuthSessionDao
import com.bratazo.data.local.dao.PatientHealthCacheDao
import com.bratazo.data.local.entity.AuthSessionEntity
import com.bratazo.data.local.entity.PatientHealthCacheEntity
import com.bratazo.data.network.api.ApiService
import com.bratazo.data.network.auth.AuthTokenHolder
import com.bratazo.data.network.dto.LoginRequestDto
import com.bratazo.data.network.dto.PatientResponseDto
import java.io.IOException
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class AuthRepository @Inject constructor(
    private val apiService: ApiService,
    private val authSessionDao: AuthSessionDao,
    private val patientHealthCacheDao: PatientHealthCacheDao,
    private val authTokenHolder: AuthTokenHolder,
    private val sessionStore: EncryptedSessionStore
) {
    suspend fun login(email: String, password: String): Result<AuthSession> {
        val normalizedEmail = email.trim().lowercase()
        // A blank email or a password shorter than 8 characters fails before any network or
        // storage call is made.
        if (normalizedEmail.isBlank() || password.length < 8) {
            return Result.failure(IllegalArgumentException("invalid_credentials"))
        }

        return try {
            val response = apiService.login(
                LoginRequestDto(
                    email = normalizedEmail,
                    password = password
                )
            )
            val patientId = patientIdFromAccessToken(response.accessToken)
            val now = System.currentTimeMillis()
            // The expiry is absolute wall-clock time: with now = 1,000,000 ms and expiresInSeconds
            // = 3600, expiresAtEpochMs becomes 4,600,000.
            val authSession = AuthSessionEntity(
                email = normalizedEmail,
                accessToken = response.accessToken,
                tokenType = response.tokenType,
                expiresAtEpochMs = now + (response.expiresInSeconds * 1000L),
                patientId = patientId,
                lastSyncedAtEpochMs = now
            )
            authSessionDao.upsert(authSession)
            // Each online login draws a new 16-byte salt and overwrites the single stored entry,
            // so the offline path only accepts the email and password of the most recent
            // successful online login.
            val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
            sessionStore.putString(OFFLINE_PASSWORD_KEY, offlinePasswordHash(normalizedEmail, password, salt))
            // The holder is set before the cache refresh, and a refresh failure is swallowed, so
            // login still succeeds without patient data.
            authTokenHolder.set(authSession.tokenType, authSession.accessToken)
            refreshPatientCache(patientId)

            Result.success(authSession.toDomain(
                isOfflineSession = false,
                isOwner = ownerFromToken(response.accessToken)
            ))
        } catch (e: IOException) {
            // Network unavailable: fall back to a locally stored session.
            resolveOfflineLogin(normalizedEmail, password)
        } catch (cause: Throwable) {
            // Any non-IO failure, including one thrown after the session row was already written,
            // is returned as a failure. IOExceptions go to the offline path instead.
            Result.failure(cause)
        }
    }

    suspend fun getPatient(patientId: String): Result<PatientSnapshot> {
        val session = authSessionDao.getLatest()
            ?: return Result.failure(IllegalStateException("no_active_session"))

        // When the session has expired, no request is made. A cached patient is returned with
        // staleWarning set, and without one the call fails.
        if (session.expiresAtEpochMs <= System.currentTimeMillis()) {
            val staleCache = patientHealthCacheDao.getByPatientId(patientId)
            return if (staleCache != null) {
                Result.success(staleCache.toDomain(fromCache = true, staleWarning = true))
            } else {
                Result.failure(IllegalStateException("session_expired"))
            }
        }

        return try {
            val patient = apiService.getPatient(patientId)
            cachePatient(patient)
            Result.success(patient.toDomain(fromCache = false, staleWarning = false))
        } catch (e: IOException) {
            val cached = patientHealthCacheDao.getByPatientId(patientId)
            if (cached != null) {
                Result.success(cached.toDomain(fromCache = true, staleWarning = false))
            } else {
                Result.failure(e)
            }
        } catch (cause: Throwable) {
            val cached = patientHealthCacheDao.getByPatientId(patientId)
            if (cached != null) {
                Result.success(cached.toDomain(fromCache = true, staleWarning = true))
            } else {
                Result.failure(cause)
            }
        }
    }

    suspend fun currentSession(): AuthSession? {
        // Syncing first clears the holder when the latest session has expired. The session itself
        // is still returned, and it is always flagged as offline.
        syncTokenHolder()
        return authSessionDao.getLatest()?.let {
            it.toDomain(
                isOfflineSession = true,
                isOwner = ownerFromToken(it.accessToken)
            )
        }
    }

    /**
     * Clears the database rows, the in-memory token and the offline hash, so neither online nor
     * offline login state remains.
     */
    suspend fun clearAuthState() {
        authSessionDao.clearAll()
        patientHealthCacheDao.clearAll()
        authTokenHolder.clear()
        sessionStore.remove(OFFLINE_PASSWORD_KEY)
    }

    suspend fun syncTokenHolder() {
        val session = authSessionDao.getLatest()
        if (session == null || session.expiresAtEpochMs <= System.currentTimeMillis()) {
            authTokenHolder.clear()
            return
        }
        authTokenHolder.set(session.tokenType, session.accessToken)
    }

    // Best effort: failures while refreshing the cache are ignored.
    private suspend fun refreshPatientCache(patientId: String) {
        // runCatching catches every failure from the request or the upsert.
        runCatching { cachePatient(apiService.getPatient(patientId)) }
    }

    private suspend fun cachePatient(remote: PatientResponseDto) {
        patientHealthCacheDao.upsert(
            PatientHealthCacheEntity(
                patientId = remote.patientId,
                displayNameMasked = remote.displayNameMasked,
                lastAnalysisEpochMs = remote.lastAnalysisEpochMs,
                cachedAtEpochMs = System.currentTimeMillis()
            )
        )
    }

    private suspend fun resolveOfflineLogin(email: String, password: String): Result<AuthSession> {
        // Offline login needs a stored row for this exact normalized email whose expiry is still
        // in the future.
        val session = authSessionDao.getByEmail(email)
            ?: return Result.failure(IOException("offline_no_session"))
        if (session.expiresAtEpochMs <= System.currentTimeMillis()) {
            return Result.failure(IOException("offline_session_expired"))
        }
        // The password must match the hash that the last online sign-in kept.
        val storedHash = sessionStore.getString(OFFLINE_PASSWORD_KEY)
        // The stored value is "salt:hash". The Base64 text before the first colon is decoded back
        // into the salt bytes, and a missing entry gives a null salt.
        val salt = storedHash?.substringBefore(':')?.let { Base64.getDecoder().decode(it) }
        // The hash is recomputed with the stored salt and the two full strings are compared. A
        // different password, or a different email (which is part of the PBKDF2 salt), gives a
        // different string.
        if (salt == null || storedHash != offlinePasswordHash(email, password, salt)) {
            return Result.failure(IllegalArgumentException("invalid_credentials"))
        }

        authTokenHolder.set(session.tokenType, session.accessToken)
        return Result.success(
            session.toDomain(
                isOfflineSession = true,
                isOwner = ownerFromToken(session.accessToken)
            )
        )
    }

    // Reads the "sub" claim from the JWT payload and prefixes it with "pat-".
    private fun patientIdFromAccessToken(accessToken: String): String {
        val parts = accessToken.split(".")
        // The payload is the second dot-separated segment, so a token without a dot yields
        // "pat-unknown".
        val payload = parts.getOrNull(1) ?: return "pat-unknown"
        val decoded = runCatching {
            String(Base64.getUrlDecoder().decode(payload))
        }.getOrElse { return "pat-unknown" }

        // Only a string-valued "sub" matches. For example, a payload {"sub":"42"} gives "pat-42",
        // while {"sub":42} gives "pat-unknown".
        val regex = Regex("\"sub\"\\s*:\\s*\"([^\"]+)\"")
        val sub = regex.find(decoded)?.groupValues?.get(1)
        return if (sub.isNullOrBlank()) "pat-unknown" else "pat-$sub"
    }

    // Salted PBKDF2 of the password, bound to the email: "salt:hash", both Base64.
    private suspend fun offlinePasswordHash(email: String, password: String, salt: ByteArray): String =
        withContext(Dispatchers.Default) {
            // The PBKDF2 salt is the random bytes followed by the email bytes. Derivation runs
            // 100,000 iterations with a 256-bit key length, giving a 32-byte hash.
            val spec = PBEKeySpec(password.toCharArray(), salt + email.toByteArray(), 100_000, 256)
            // This work runs on Dispatchers.Default because the iteration count makes it
            // CPU-heavy.
            val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(hash)
        }

    private fun ownerFromToken(accessToken: String): Boolean {
        return AuthTokenInspector.ownerPrivilegeFromAccessToken(accessToken)
    }

    /**
     * Only the offline flag and owner flag come from the caller; every other field is copied from
     * the stored row.
     */
    private fun AuthSessionEntity.toDomain(
        isOfflineSession: Boolean,
        isOwner: Boolean
    ): AuthSession {
        return AuthSession(
            email = email,
            accessToken = accessToken,
            tokenType = tokenType,
            expiresAtEpochMs = expiresAtEpochMs,
            patientId = patientId,
            isOfflineSession = isOfflineSession,
            isOwner = isOwner
        )
    }

    private fun PatientResponseDto.toDomain(
        fromCache: Boolean,
        staleWarning: Boolean
    ): PatientSnapshot {
        return PatientSnapshot(
            patientId = patientId,
            displayNameMasked = displayNameMasked,
            lastAnalysisEpochMs = lastAnalysisEpochMs,
            fromCache = fromCache,
            staleWarning = staleWarning
        )
    }

    private fun PatientHealthCacheEntity.toDomain(
        fromCache: Boolean,
        staleWarning: Boolean
    ): PatientSnapshot {
        return PatientSnapshot(
            patientId = patientId,
            displayNameMasked = displayNameMasked,
            lastAnalysisEpochMs = lastAnalysisEpochMs,
            fromCache = fromCache,
            staleWarning = staleWarning
        )
    }

    private companion object {
        /**
         * This single key holds the only offline hash, shared by login, resolveOfflineLogin and
         * clearAuthState.
         */
        const val OFFLINE_PASSWORD_KEY = "offline_password_hash"
    }
}
