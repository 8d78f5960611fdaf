/*
 * Builds a JSON data export by hand and hands it to the system share sheet. buildExportPayload
 * reads each value from the encrypted session store when it is called, along with a masked
 * anonymous ID, and writes one line per field. shareExport calls it and wraps the text in a send
 * intent. jsonStringOrNull quotes and escapes the optional text fields. The class keeps no state
 * of its own, so every export reflects the store as it is at that moment.
 */
package com.zenlevio.longevity.core.company

import android.content.Context
import android.content.Intent
import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.bratazo.di.AnonymousUserIdHolder

/**
 * Exports locally held pseudonymous profile metadata as JSON.
 */
class DataSubjectExportService(
    private val sessionStore: EncryptedSessionStore,
    private val anonymousUserIdHolder: AnonymousUserIdHolder,
) {

    fun buildExportPayload(): String = buildString {
        val anonId = anonymousUserIdHolder.current()
        // IDs longer than 8 characters keep only their first 8 plus an ellipsis. A 12-character ID
        // becomes 9 characters, and an ID of 8 or fewer is shown whole.
        val maskedId = if (anonId.length > 8) {
            "${anonId.take(8)}…"
        } else {
            anonId
        }
        appendLine("{")
        appendLine("  \"controller\": \"NORTHWIND HEALTH LIMITED\",")
        appendLine("  \"companyNumber\": \"00000000\",")
        appendLine("  \"policyVersion\": \"2026-07-31\",")
        appendLine("  \"anonymousUserIdMasked\": \"${maskedId}\",")
        // A missing tier is written as "FREE" rather than null.
        appendLine("  \"subscriptionTier\": \"${sessionStore.getString("subscription_tier") ?: "FREE"}\",")
        // Long values are written as bare JSON numbers, or as the literal null when absent, never
        // in quotes.
        appendLine("  \"subscriptionExpiresAt\": ${sessionStore.getLong("subscription_expires_at") ?: "null"},")
        appendLine("  \"lastAnalysisAt\": ${sessionStore.getLong("last_analysis_at_epoch") ?: "null"},")
        appendLine("  \"preferredLanguage\": \"${sessionStore.getString("app_preferred_language") ?: "en"}\",")
        // The encrypted caches go through jsonStringOrNull, so missing or blank values become null
        // and embedded quotes and backslashes are escaped.
        appendLine("  \"demographicProfileEncrypted\": ${jsonStringOrNull(sessionStore.getString("demographic_cache_encrypted"))},")
        appendLine("  \"lastWellnessSummaryEncrypted\": ${jsonStringOrNull(sessionStore.getString("biometric_cache_encrypted"))},")
        appendLine("  \"consentPolicyVersion\": ${jsonStringOrNull(sessionStore.getString("consent_policy_version"))},")
        appendLine("  \"consentAcceptedAt\": ${sessionStore.getString("consent_accepted_at_epoch") ?: "null"},")
        // A flag is true only when the stored string is exactly "true". A missing key or any other
        // text gives false.
        appendLine("  \"ageConfirmed18\": ${sessionStore.getString("age_confirmed_18") == "true"},")
        appendLine("  \"medicalDisclaimerAccepted\": ${sessionStore.getString("medical_disclaimer_accepted") == "true"},")
        // This is the last field, so it has no trailing comma and the object stays valid JSON.
        appendLine("  \"exportedAtEpochMs\": ${System.currentTimeMillis()}")
        appendLine("}")
    }

    fun shareExport(context: Context) {
        val payload = buildExportPayload()
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/json"
            putExtra(Intent.EXTRA_SUBJECT, "Medical Project — data subject export")
            putExtra(Intent.EXTRA_TEXT, payload)
            // NEW_TASK lets startActivity work when the caller passes a non-activity context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Any failure to launch the chooser is caught and dropped, so the caller gets no error.
        runCatching {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.export_data_label)))
        }
    }

    private fun jsonStringOrNull(value: String?): String {
        // Blank counts as missing, so "" and "   " both become null.
        if (value.isNullOrBlank()) return "null"
        // Backslashes are escaped before quotes so that the backslashes added for quotes are not
        // doubled again. For example, a"b becomes a\"b.
        val escaped = value.replace("\\", "\\\\").replace("\"", "\\\"")
        return "\"$escaped\""
    }
}
