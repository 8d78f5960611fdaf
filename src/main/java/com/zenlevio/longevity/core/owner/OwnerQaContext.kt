/*
 * Backs an owner-only QA panel. It gates the panel, lets the owner simulate a subscription tier
 * and reports feature status and data-isolation checks. refreshGate sets the shared active flag,
 * and onTierOverride acts only while that flag is true, so refreshGate must run first.
 * tierExperience maps each tier to fixed display data. featureMatrixReport sorts the workflow
 * catalog and some fixed lines into two lists. dataIsolationSnapshot reads the anonymous ID and
 * the session-store flags again on every call.
 */
package com.zenlevio.longevity.core.owner

import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.core.security.OwnerAccessPolicy
import com.zenlevio.longevity.core.subscription.SubscriptionTier
import com.bratazo.di.AnonymousUserIdHolder
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class OwnerQaContext @Inject constructor(
    private val sessionStore: EncryptedSessionStore,
    private val anonymousUserIdHolder: AnonymousUserIdHolder
) {
    /**
     * Starts false, so the panel stays closed until refreshGate grants access.
     */
    private val _active = MutableStateFlow(false)
    val active: StateFlow<Boolean> = _active.asStateFlow()

    /**
     * Starts at FREE and is not reset when active turns false, so the last override stays in the
     * flow.
     */
    private val _simulatedTier = MutableStateFlow(SubscriptionTier.FREE)
    val simulatedTier: StateFlow<SubscriptionTier> = _simulatedTier.asStateFlow()

    /**
     * A fixed catalog with one row per OwnerQaWorkflow entry, read by featureMatrixReport.
     */
    val workflowCatalog: List<WorkflowQaSnapshot> = listOf(
        WorkflowQaSnapshot(OwnerQaWorkflow.BIOMARKER_ANALYSIS, QaWorkflowStatus.WORKING,
            "On-device face-mesh metadata, demographics merge, anonymized /v1/analysis.",
        ),
        WorkflowQaSnapshot(OwnerQaWorkflow.CLINICAL_TELEMETRY, QaWorkflowStatus.MOCK,
            "No live wearable/lab ingest or streaming telemetry API in this build.",
        ),
        WorkflowQaSnapshot(OwnerQaWorkflow.LONGEVITY_PROTOCOLS, QaWorkflowStatus.NEEDS_FIX,
            "Protocol cards render; Elite/concierge automation and clinic exports are not wired.",
        ),
    )

    fun refreshGate(
        isOwner: Boolean,
        isOwnerUnlocked: Boolean,
        ownerSessionActive: Boolean
    ) {
        // All four conditions must hold. For example, an unlocked owner whose session has ended
        // gets false.
        val canShow = OwnerAccessPolicy.ownerToolsEnabled() &&
            isOwner && isOwnerUnlocked && ownerSessionActive
        _active.value = canShow
    }

    fun onTierOverride(tier: SubscriptionTier) {
        // Overrides made while the gate is closed are dropped, not queued.
        if (!_active.value) return
        _simulatedTier.value = tier
    }

    /**
     * The when is exhaustive over SubscriptionTier, so a new tier will not compile until a case is
     * added here.
     */
    fun tierExperience(tier: SubscriptionTier): TierExperienceSnapshot = when (tier) {
        SubscriptionTier.FREE -> TierExperienceSnapshot(
            tier, "Free", 0, "Freemium scan preview",
            mockFeatures = listOf("Basic scan", "Biological age estimate"),
        )
        SubscriptionTier.BASIC -> TierExperienceSnapshot(
            tier, "Essential", 25, "Monthly basic scan & wellness guide",
            mockFeatures = listOf(
                "Biological age scan (camera)",
                "Core protocol cards",
                "Trend charts",
                "Encrypted local session",
            ),
        )
        SubscriptionTier.PRO -> TierExperienceSnapshot(
            tier, "Pro Longevity", 100, "Lab-style insights & telemetry-ready hooks",
            mockFeatures = listOf(
                "Everything in Essential",
                "Priority analysis queue",
                "Demographic trend API",
                "Telemetry placeholders (MOCK until ingest ships)",
            ),
        )
        SubscriptionTier.ELITE -> TierExperienceSnapshot(
            tier, "Clinic / Enterprise", 250, "Multi-patient clinical dashboard & diagnostic API (preview)",
            mockFeatures = listOf(
                "Everything in Pro Longevity",
                "Research export entitlement",
                "Owner affiliate controls",
                "Clinic dashboard + diagnostic API (NEEDS_FIX)",
            ),
        )
        SubscriptionTier.AFFILIATE -> TierExperienceSnapshot(
            tier, "Affiliate", 1000, "Partner revenue tier",
            mockFeatures = listOf("All Elite entitlements", "Discount code tooling"),
        )
    }

    fun dataIsolationSnapshot(isPatientLoggedIn: Boolean): DataIsolationSnapshot {
        val anonId = anonymousUserIdHolder.current()
        val consent = sessionStore.getString("medical_disclaimer_accepted") == "true"
        // Only the exact string "1" counts as scoped.
        val ownerScoped = sessionStore.getString("owner_privilege_active_v1") == "1"
        val anonPresent = anonId.isNotBlank()
        // With no patient logged in, this check passes by default. With a patient logged in it
        // needs both an anonymous ID and owner scope, so an ID with the flag missing gives false.
        val patientIsolated = if (isPatientLoggedIn) anonPresent && ownerScoped else true
        return DataIsolationSnapshot(
            anonymousSessionIdPresent = anonPresent,
            medicalDisclaimerAccepted = consent,
            ownerPrivilegeScoped = ownerScoped,
            patientSyncSeparable = patientIsolated,
            allChecksPass = anonPresent && consent && patientIsolated,
        )
    }

    fun featureMatrixReport(): Pair<List<String>, List<String>> {
        val working = mutableListOf<String>()
        val mockNeedsFix = mutableListOf<String>()
        // Each row goes to one list by its status, and MOCK and NEEDS_FIX rows share the second
        // list with their status in parentheses.
        for (row in workflowCatalog) {
            when (row.status) {
                QaWorkflowStatus.WORKING -> working.add("${row.workflow.title}: ${row.note}")
                QaWorkflowStatus.MOCK -> mockNeedsFix.add("${row.workflow.title} (MOCK): ${row.note}")
                QaWorkflowStatus.NEEDS_FIX -> mockNeedsFix.add("${row.workflow.title} (NEEDS_FIX): ${row.note}")
            }
        }
        // The fixed lines are added after the catalog rows, so catalog entries always come first
        // in each list.
        working.add("Consent gate + non-diagnostic disclaimer copy (ConsentGateScreen, scan result).")
        working.add("Subscription tier override (DEBUG owner panel) + entitlement gating.")
        working.add("USDT payment intent/verify against backend (when stack running).")
        working.add("GDPR purge + anonymous UUID rotation.")
        mockNeedsFix.add("Clinical telemetry ingest (Pro Longevity marketing — backend not implemented).")
        mockNeedsFix.add("Clinic multi-patient dashboard & diagnostic API (Enterprise — UI/routes missing).")
        mockNeedsFix.add("Elite longevity protocol automation (cards only, no care-path engine).")
        // The first list holds working items and the second holds mock and needs-fix items.
        return working to mockNeedsFix
    }
}
