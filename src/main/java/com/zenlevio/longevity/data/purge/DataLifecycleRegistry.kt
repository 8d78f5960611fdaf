/*
 * Names the string keys that the purge code uses to read and write the encrypted session store.
 * ALL_SESSION_KEYS is the list that DataPurgeService.wipeLocalSession removes one by one. The app
 * language key and both pending-purge keys are left out of it, so they survive a wipe. The
 * anonymous ID is removed and then written again with a fresh UUID by rotateIdentity.
 */
package com.zenlevio.longevity.data.purge

/**
 * 세션 저장소 키 레지스트리.
 * 로컬 wipe 시 제거되는 키 목록(ALL_SESSION_KEYS)을 함께 보관.
 */
object DataLifecycleRegistry {

    /** UUID anonymous user identifier — purge 시 새 ID로 회전. */
    const val KEY_ANONYMOUS_USER_ID: String = "anonymous_user_id"

    /**
     * Wiped along with the expiry; downgradeToFree runs right after the wipe.
     */
    const val KEY_SUBSCRIPTION_TIER: String = "subscription_tier"
    const val KEY_SUBSCRIPTION_EXPIRES: String = "subscription_expires_at"
    const val KEY_OWNER_PRIVILEGE_ACTIVE: String = "owner_privilege_active_v1"
    const val KEY_OWNER_HARDWARE_BOND: String = "owner_hw_bond_v1"

    const val KEY_CONSENT_POLICY_VERSION: String = "consent_policy_version"
    const val KEY_CONSENT_ACCEPTED_AT: String = "consent_accepted_at_epoch"
    /** 사용자 언어 선호. 로컬 wipe 대상에 포함되지 않음. */
    const val KEY_APP_LANGUAGE: String = "app_preferred_language"

    const val KEY_LAST_ANALYSIS_AT: String = "last_analysis_at_epoch"
    const val KEY_DEMOGRAPHIC_CACHE: String = "demographic_cache_encrypted"
    const val KEY_BIOMETRIC_CACHE: String = "biometric_cache_encrypted"
    /**
     * Also wiped, so purgeAllUserData reads the credential before wiping to call the remote purge.
     */
    const val KEY_PURGE_CREDENTIAL: String = "purge_credential_v1"
    /**
     * Each payment key also has "_tier" and "_expires" variants, which appear only as string
     * literals in ALL_SESSION_KEYS.
     */
    const val KEY_PAYMENT_INTENT_TRON: String = "payment_intent_tron"
    const val KEY_PAYMENT_INTENT_SOL: String = "payment_intent_sol"
    const val KEY_PAYMENT_INTENT_BNB: String = "payment_intent_bnb"
    const val KEY_APP_LOCK_ENABLED: String = "app_lock_enabled"
    /**
     * Holds comma-joined values that retryPendingRemotePurge pairs by position with the credential
     * list; for example, "a,b" with "x,y" gives (a,x) and (b,y).
     */
    const val KEY_PURGE_PENDING_ID: String = "purge_pending_anonymous_id"
    const val KEY_PURGE_PENDING_CREDENTIAL: String = "purge_pending_credential"
    const val KEY_AGE_CONFIRMED_18: String = "age_confirmed_18"
    const val KEY_MEDICAL_DISCLAIMER: String = "medical_disclaimer_accepted"

    /**
     * 로컬 wipe 시 제거되는 키 목록.
     * `KEY_ANONYMOUS_USER_ID`는 wipe 이후 identity 회전에서 새 ID로 다시 저장됨.
     */
    val ALL_SESSION_KEYS: List<String> = listOf(
        KEY_ANONYMOUS_USER_ID,
        KEY_SUBSCRIPTION_TIER,
        KEY_SUBSCRIPTION_EXPIRES,
        KEY_LAST_ANALYSIS_AT,
        KEY_DEMOGRAPHIC_CACHE,
        KEY_BIOMETRIC_CACHE,
        KEY_PURGE_CREDENTIAL,
        KEY_PAYMENT_INTENT_TRON,
        KEY_PAYMENT_INTENT_SOL,
        KEY_PAYMENT_INTENT_BNB,
        "payment_intent_tron_tier",
        "payment_intent_tron_expires",
        "payment_intent_sol_tier",
        "payment_intent_sol_expires",
        "payment_intent_bnb_tier",
        "payment_intent_bnb_expires",
        KEY_APP_LOCK_ENABLED,
        KEY_CONSENT_POLICY_VERSION,
        KEY_CONSENT_ACCEPTED_AT,
        KEY_AGE_CONFIRMED_18,
        KEY_MEDICAL_DISCLAIMER,
        KEY_OWNER_PRIVILEGE_ACTIVE,
        KEY_OWNER_HARDWARE_BOND,
    )
}
