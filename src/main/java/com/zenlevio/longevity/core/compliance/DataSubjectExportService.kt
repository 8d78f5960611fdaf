/*
 * Builds a JSON export of what the app holds about the current user and hands it to the Android
 * share sheet. buildPortableJson reads, at call time, the subscription state flow's current value,
 * the anonymous user ID and the consent and analysis keys from the encrypted session store into
 * one object. shareExport serializes that object and starts a chooser from the application
 * context.
 */
package com.zenlevio.longevity.core.compliance

import android.content.Context
import android.content.Intent
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.bratazo.di.AnonymousUserIdHolder
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

@Singleton
class DataSubjectExportService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionStore: EncryptedSessionStore,
    private val subscriptionManager: SubscriptionManager,
    private val anonymousUserIdHolder: AnonymousUserIdHolder
) {
    /**
     * Each call reads fresh values, so every export is a snapshot of the current state.
     */
    fun buildPortableJson(): String {
        val sub = subscriptionManager.state.value
        val root = JSONObject()
            .put("controller", "Sample Controller Co")
            .put("company_number", "00000000")
            .put("trading_name", "Medical Project")
            .put("policy_version", "2026-07-31")
            .put("exported_at_epoch_ms", System.currentTimeMillis())
            .put("anonymous_user_id", anonymousUserIdHolder.current())
            .put("subscription_tier", sub.tier.name)
            .put("subscription_active", sub.isActive)
            .put("consent_policy_version", sessionStore.getString("consent_policy_version"))
            .put("consent_accepted_at_epoch_ms", sessionStore.getString("consent_accepted_at_epoch"))
            .put("age_confirmed_18", sessionStore.getString("age_confirmed_18") == "true")
            .put("medical_disclaimer_accepted", sessionStore.getString("medical_disclaimer_accepted") == "true")
            .put("last_analysis_at_epoch_ms", sessionStore.getLong("last_analysis_at_epoch"))
            .put("subject_rights", "Access, rectification, erasure, restriction, portability, and objection — contact controller")
            .put("controller_contact", "privacy@samplecontroller.example")
        // The indent factor of 2 produces readable, multi-line JSON.
        return root.toString(2)
    }

    fun shareExport() {
        val json = buildPortableJson()
        // The JSON is sent inline as plain extra text, not as a file attachment.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/json"
            putExtra(Intent.EXTRA_SUBJECT, "Medical Project — data subject export")
            putExtra(Intent.EXTRA_TEXT, json)
            // Both intents need NEW_TASK because startActivity is called on the application
            // context, not an Activity, and Android rejects that without the flag.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(Intent.createChooser(intent, "Export portable data").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }
}
