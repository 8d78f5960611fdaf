package com.bratazo.di

import com.zenlevio.longevity.core.security.EncryptedSessionStore
import java.util.UUID
import javax.inject.Singleton

/**
 * Single source of truth for the device's stable anonymous identity.
 *
 * Every read of the anonymous UUID is funneled through [current], so
 * rotating it via [rotate] is a single point of mutation and any call
 * site that always reads `current()` picks up the new identity.
 *
 * Thread-safety: the cached values are `@Volatile` so the most recent
 * rotation is visible to every reader.
 */
@Singleton
class AnonymousUserIdHolder(
    private val sessionStore: EncryptedSessionStore,
) {
    /** Volatile so the most-recent rotation is visible to the reader instantly. */
    @Volatile
    private var cachedId: String? = null

    /** Volatile for the same reason — has to be visible to the reader instantly. */
    @Volatile
    private var cachedCredential: String? = null

    /**
     * Returns the current anonymous UUID, generating + persisting one on first
     * call. After [rotate] is invoked, subsequent calls return the new value.
     * Synchronized, so concurrent first calls share one generated value.
     */
    @Synchronized
    fun current(): String {
        cachedId?.let { return it }

        val existing = sessionStore.getString("anonymous_user_id")
        if (existing != null) {
            cachedId = existing
            return existing
        }

        val fresh = UUID.randomUUID().toString()
        sessionStore.putString("anonymous_user_id", fresh)
        cachedId = fresh
        return fresh
    }

    /**
     * Replaces the cached UUID with [newId] (in memory only) so that any
     * code path that subsequently reads `current()` sees the new identity.
     */
    fun rotate(newId: String) {
        cachedId = newId
        // Also rotate the purge credential. A fresh credential is generated
        // and persisted here; callers read it via purgeCredential().
        val freshCredential = UUID.randomUUID().toString()
        sessionStore.putString("purge_credential_v1", freshCredential)
        cachedCredential = freshCredential
    }

    /**
     * Returns the current purge credential (a random UUID string) —
     * generating + persisting one on first call. The credential is
     * independent of [cachedId] and is renewed by [rotate].
     */
    @Synchronized
    fun purgeCredential(): String {
        cachedCredential?.let { return it }
        val existing = sessionStore.getString("purge_credential_v1")
        if (existing != null) {
            cachedCredential = existing
            return existing
        }
        val fresh = UUID.randomUUID().toString()
        sessionStore.putString("purge_credential_v1", fresh)
        cachedCredential = fresh
        return fresh
    }
}
