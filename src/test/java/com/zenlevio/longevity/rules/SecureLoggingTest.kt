package com.zenlevio.longevity.rules

import com.zenlevio.longevity.core.network.SecureLoggingInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** SecureLoggingInterceptor (core.network names the same class): which values are masked, and when it logs at all. */
@RunWith(RobolectricTestRunner::class)
class SecureLoggingTest {
    @Test
    fun sensitiveKeysAreMaskedWhateverTheirValueOrCaseAndNothingIsLoggedWhenDisabled() {
        val json = """{"Password" : "p1","householdSize":3,"hasDependents":true,"tier":"PRO","note":"kept"}"""
        assertEquals(
            """{"password": "***SECURE_DATA***","householdSize": "***SECURE_DATA***","hasDependents": "***SECURE_DATA***","tier": "***SECURE_DATA***","note":"kept"}""",
            SecureLoggingInterceptor(enabled = true).sanitizeJsonForTest(json),
        )
        // disabled (the default): the call goes through and nothing is logged
        val client = OkHttpClient.Builder().addInterceptor(SecureLoggingInterceptor()).build()
        val url = System.getProperty("longevity.api.baseUrl") + "v1/demographics/GB/MEDIUM"
        client.newCall(Request.Builder().url(url).build()).execute().use { assertEquals(200, it.code) }
        assertTrue(ShadowLog.getLogsForTag("SecureNetwork").isEmpty())
    }
}
