package com.bratazo.data.repository

/**
 * Value equality compares every field, including isOfflineSession and isOwner.
 */
data class AuthSession(
    val email: String,
    val accessToken: String,
    val tokenType: String,
    val expiresAtEpochMs: Long,
    val patientId: String,
    val isOfflineSession: Boolean,
    val isOwner: Boolean = false
)
