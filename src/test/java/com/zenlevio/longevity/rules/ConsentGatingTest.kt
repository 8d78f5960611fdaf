/*
 * Checks that consent counts only when stored for the current policy version, and that the data
 * export reports what acceptance writes. ComplianceConsentStore and DataSubjectExportService share
 * one encrypted store, so the export reads the values acceptCurrentPolicy put there.
 */
package com.zenlevio.longevity.rules

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.bratazo.di.AnonymousUserIdHolder
import com.zenlevio.longevity.core.company.ComplianceConsentStore
import com.zenlevio.longevity.core.company.DataSubjectExportService
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.data.purge.DataLifecycleRegistry
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConsentGatingTest {
    @Test
    fun acceptedOnlyForCurrentVersionAndExportReadsWhatAcceptWrites() {
        val store = EncryptedSessionStore.create(ApplicationProvider.getApplicationContext())
        val consent = ComplianceConsentStore(store)
        assertFalse(consent.hasAcceptedCurrentPolicy())
        // A version written straight into the store is not the current one, so
        // hasAcceptedCurrentPolicy is expected to stay false until acceptCurrentPolicy runs.
        store.putString(DataLifecycleRegistry.KEY_CONSENT_POLICY_VERSION, "2025-01-01")
        assertFalse(consent.hasAcceptedCurrentPolicy())
        consent.acceptCurrentPolicy()
        assertTrue(consent.hasAcceptedCurrentPolicy())
        val export = JSONObject(DataSubjectExportService(store, AnonymousUserIdHolder(store)).buildExportPayload())
        // Equal values show that acceptance stored the same version the export reports as current.
        assertEquals(export.getString("policyVersion"), export.getString("consentPolicyVersion"))
        assertTrue(export.getLong("consentAcceptedAt") > 0)
        assertTrue(export.getBoolean("ageConfirmed18"))
        assertTrue(export.getBoolean("medicalDisclaimerAccepted"))
    }
}
