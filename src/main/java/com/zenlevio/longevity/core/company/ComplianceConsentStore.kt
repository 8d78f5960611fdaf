package com.zenlevio.longevity.core.company

import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.data.purge.DataLifecycleRegistry

/**
 * Consent to the current policy, kept in the session store under the keys the exports read. A
 * purge wipes these keys, so consent is asked for again afterwards.
 */
class ComplianceConsentStore(
    private val sessionStore: EncryptedSessionStore
) {
    /** True only when the stored version is the current one; an older version asks again. */
    fun hasAcceptedCurrentPolicy(): Boolean =
        sessionStore.getString(DataLifecycleRegistry.KEY_CONSENT_POLICY_VERSION) == CURRENT_POLICY_VERSION

    fun acceptCurrentPolicy() {
        sessionStore.putString(DataLifecycleRegistry.KEY_CONSENT_ACCEPTED_AT, System.currentTimeMillis().toString())
        sessionStore.putString(DataLifecycleRegistry.KEY_AGE_CONFIRMED_18, "true")
        sessionStore.putString(DataLifecycleRegistry.KEY_MEDICAL_DISCLAIMER, "true")
        // The version is written last, so an interrupted write never reads as accepted.
        sessionStore.putString(DataLifecycleRegistry.KEY_CONSENT_POLICY_VERSION, CURRENT_POLICY_VERSION)
    }

    companion object {
        /** Same version the data exports report as policy_version. */
        private const val CURRENT_POLICY_VERSION = "2026-07-31"
    }
}
