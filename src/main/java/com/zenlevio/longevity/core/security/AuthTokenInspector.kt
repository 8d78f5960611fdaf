package com.zenlevio.longevity.core.security

import java.util.Base64

/**
 * Reads claims from an access token's payload without verifying it; the backend checks the
 * signature on every call.
 */
object AuthTokenInspector {

    private val OWNER_CLAIM = Regex("\"owner\"\\s*:\\s*true\\b")

    /** True only when the payload holds "owner": true (a JSON boolean, not a string). */
    fun ownerPrivilegeFromAccessToken(token: String): Boolean {
        val payload = token.split(".").getOrNull(1) ?: return false
        val decoded = runCatching {
            String(Base64.getUrlDecoder().decode(payload))
        }.getOrElse { return false }
        return OWNER_CLAIM.containsMatchIn(decoded)
    }
}
