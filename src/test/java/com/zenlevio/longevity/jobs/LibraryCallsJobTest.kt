/*
 * Calls the app's own classes directly, with no screen, against the Robolectric application
 * context. It covers encryption, the compliance export, the analysis repository, wallet deep links
 * and the logging interceptor. Each test builds its objects from that context and the encrypted
 * session store. Backend calls go either through the retrofit that NetworkModule builds or to the
 * URL in the longevity.api.baseUrl system property. Activities the code starts are read back from
 * the context's Robolectric shadow instead of being launched.
 */
package com.zenlevio.longevity.jobs

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.bratazo.data.network.interceptors.SecureLoggingInterceptor
import com.bratazo.di.AnonymousUserIdHolder
import com.bratazo.di.NetworkModule
import com.zenlevio.longevity.Accounts
import com.zenlevio.longevity.core.company.ComplianceConsentStore
import com.zenlevio.longevity.core.compliance.DataSubjectExportService
import com.zenlevio.longevity.core.payment.WalletConnectV2
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import com.zenlevio.longevity.core.security.SecurityProvider
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.data.repository.AnalysisRepositoryImpl
import com.zenlevio.longevity.domain.model.AnalysisResult
import com.zenlevio.longevity.domain.model.AnonymizedAnalysisRequest
import com.zenlevio.longevity.domain.model.BiometricMetadata
import com.zenlevio.longevity.domain.model.CryptoChain
import com.zenlevio.longevity.domain.model.PaymentIntent
import com.zenlevio.longevity.domain.model.PaymentTier
import java.security.MessageDigest
import javax.crypto.AEADBadTagException
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The library calls on the app's own classes. */
@RunWith(RobolectricTestRunner::class)
class LibraryCallsJobTest {
    /**
     * Application context shared by the tests. Intents started on it are collected by its shadow,
     * where nextStartedActivity returns them one at a time.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun securityProviderRoundTripsWithTheStoredKeyAndItsAad() {
        // The second argument acts as associated data. Decrypting with "scan" gives the text back,
        // while "other" fails the tag check with AEADBadTagException.
        val payload = SecurityProvider.create(context).encryptString("patient 42", "scan")
        val again = SecurityProvider.create(context) // the key comes back from the encrypted prefs
        assertEquals("patient 42", again.decryptString(payload, "scan"))
        assertThrows(AEADBadTagException::class.java) { again.decryptString(payload, "other") }
    }

    @Test
    fun complianceExportSharesThePortableJson() {
        val store = EncryptedSessionStore.create(context)
        // Accepting the current policy first sets the consent fields the export reads: the policy
        // version and the age confirmation asserted below.
        ComplianceConsentStore(store).acceptCurrentPolicy()
        val ids = AnonymousUserIdHolder(store)
        DataSubjectExportService(context, store, SubscriptionManager(store), ids).shareExport()
        // shareExport starts a chooser. The JSON travels as EXTRA_TEXT on the send intent wrapped
        // inside the chooser's EXTRA_INTENT.
        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val json = JSONObject(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!)
        assertEquals(ids.current(), json.getString("anonymous_user_id"))
        // Nothing in this test sets a tier, so the export reports FREE.
        assertEquals("FREE", json.getString("subscription_tier"))
        assertEquals("2026-07-31", json.getString("consent_policy_version"))
        assertTrue(json.getBoolean("age_confirmed_18"))
    }

    @Test
    fun analysisRepositoryMapsTheBackendAnswerAndItsRefusal() {
        // The API comes from the app's own network module, built over a bare OkHttpClient with the
        // module's Moshi.
        val api = NetworkModule.provideLongevityApi(NetworkModule.provideRetrofit(OkHttpClient(), NetworkModule.provideMoshi()))
        val repo = AnalysisRepositoryImpl(api)
        // The request fields are fixed so the backend's answer can be compared field by field with
        // the expected AnalysisResult below.
        val request = AnonymizedAnalysisRequest("anon-1", "GB", "MEDIUM", 1, false, BiometricMetadata(46, 0.5f, 0.5f, 0.75f, "t"))
        val expected = AnalysisResult(44, 79.9f, 0.495f, listOf("sleep_hygiene", "movement_daily", "nutrition_balance", "vascular_care"))
        assertEquals(expected, runBlocking { repo.analyze(request) }.getOrThrow())
        // Changing only the country code to ZZ makes the backend refuse. analyze reports that
        // refusal as a failed Result rather than throwing out of runBlocking.
        assertTrue(runBlocking { repo.analyze(request.copy(countryCode = "ZZ")) }.isFailure)
    }

    @Test
    fun walletLinksCarryTheIntentAndFallBackToTheSendLink() {
        // One intent serves both halves of the test. The SOL copy changes only the chain and the
        // treasury, so both links must carry the same amount, 25000000.
        val tron = PaymentIntent("i1", CryptoChain.TRON, PaymentTier.BASIC, "25000000", "TTreasury1", 0L)
        val sol = WalletConnectV2.buildConnectIntent(tron.copy(chain = CryptoChain.SOL, treasuryAddress = "SoLTreasury"))
        // A SOL intent opens through a phantom.app link, and that link's url query parameter
        // carries the WalletConnect pairing URI.
        assertEquals("phantom.app", sol.data!!.host)
        val wc = sol.data!!.getQueryParameter("url")!!
        // The URI must be wc:topic@2 with a 64-hex topic and symKey and the irn relay, followed by
        // the Solana methods and then the treasury and amount at the end. The .* skips any
        // parameters in between.
        val link = Regex("wc:([0-9a-f]{64})@2\\?relay-protocol=irn&symKey=([0-9a-f]{64})&.*&methods=solana_signTransaction,solana_signMessage&treasury=SoLTreasury&amount=25000000")
        val (topic, symKey) = link.matchEntire(wc)!!.destructured
        // The 64 hex characters of symKey are turned back into 32 bytes, two digits per byte,
        // before hashing.
        val keyHash = MessageDigest.getInstance("SHA-256").digest(symKey.chunked(2).map { it.toInt(16).toByte() }.toByteArray())
        assertEquals(topic, keyHash.joinToString("") { "%02x".format(it) }) // the pairing topic is the key's hash

        // With no wallet app to take the link, openWallet answers false but still starts the TRON
        // send link.
        assertFalse(WalletConnectV2.openWallet(context, tron)) // no wallet installed
        val started = shadowOf(context).nextStartedActivity
        assertEquals(Uri.parse("https://link.trustwallet.com/send?coin=195&address=TTreasury1&amount=25000000"), started.data)
        // The link is started from an application context rather than an activity, so the intent
        // must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun secureLoggingMasksTheLogAndForwardsTheBody() {
        // The interceptor is switched on so that it writes the request to the SecureNetwork log
        // tag read below.
        val client = OkHttpClient.Builder().addInterceptor(SecureLoggingInterceptor(enabled = true)).build()
        val body = """{"email":"${Accounts.PATIENT}","password":"${Accounts.PATIENT_PASSWORD}"}"""
        // The path is appended straight to the property value, so the base URL must end with a
        // slash.
        val call = Request.Builder().url(System.getProperty("longevity.api.baseUrl") + "api/v1/auth/login")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        val token = client.newCall(call).execute().use { // the backend read the credentials
            assertEquals(200, it.code)
            JSONObject(it.body!!.string()).getString("accessToken")
        }
        val log = ShadowLog.getLogsForTag("SecureNetwork").joinToString("\n") { it.msg }
        // Each colon in the expected text is followed by a space. The interceptor rewrites the
        // JSON before logging, so the check matches its output, not the raw body; the 200 answer
        // shows the request itself still carried the real credentials.
        assertTrue(log, log.contains("""{"email": "***SECURE_DATA***","password": "***SECURE_DATA***"}"""))
        assertFalse(log.contains(Accounts.PATIENT_PASSWORD))
        // The access token the backend returned must not show up in the log either.
        assertFalse(log, log.contains(token))
    }
}
