/*
 * Runs crypto checkout twice for the Essential plan on TRON, with every app request passing
 * through a local HTTP proxy started once for the class. On the first run the proxy forwards
 * everything, verification fails, and Close resets the checkout to Idle on the membership screen.
 * Then the test sets paid, and the proxy answers the verify call itself with the tier it captured
 * from the latest intent response. That second run unlocks BASIC in the subscription manager and
 * the plan label. The base URL property is pointed at the proxy before any test and restored after
 * all of them.
 */
package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.sun.net.httpserver.HttpServer
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.subscription.SubscriptionTier
import com.zenlevio.longevity.domain.model.CryptoChain
import com.zenlevio.longevity.presentation.payment.PaymentCheckoutState
import com.zenlevio.longevity.presentation.payment.PaymentViewModel
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Chain, intent from the backend, wallet link, hash check, verify. The billing stand-in answers unpaid;
 * a paid answer comes from the proxy below once [paid] is set (tests only).
 */
@RunWith(RobolectricTestRunner::class)
class CryptoCheckoutJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun unpaidFailsAndResetsThenPaidUnlocksTheTier() {
        app.startAtHome()
        app.tapText(app.str(R.string.upgrade_server_rules))
        app.tapText(app.str(R.string.continue_with, "Essential"))
        // This is the activity-scoped view model, the same instance whose state the checkout
        // screen shows.
        val payment = ViewModelProvider(app.activity)[PaymentViewModel::class.java]
        app.tapText("TRON")
        app.tapText("Create secure checkout")
        // The amount line appears only once the intent has come back from the backend, so waiting
        // for it orders the steps that follow.
        app.awaitText("Amount (atomic): 25000000")
        val intent = (payment.state.value as PaymentCheckoutState.AwaitingWalletConfirmation).intent
        assertEquals(CryptoChain.TRON to TRON_TREASURY, intent.chain to intent.treasuryAddress)
        // The screen shortens the intent id to 8 characters and the treasury to 16, each followed
        // by an ellipsis.
        app.onNodeWithText("Reference: ${intent.intentId.take(8)}…").assertExists()
        app.onNodeWithText("Treasury: ${TRON_TREASURY.take(16)}…").assertExists()
        app.tapText("Open wallet")
        // The wallet link carries the treasury address and the same atomic amount that the
        // checkout showed.
        assertEquals(
            "https://link.trustwallet.com/send?coin=195&address=$TRON_TREASURY&amount=25000000",
            shadowOf(app.activity).nextStartedActivity.dataString,
        )
        val verify = app.onNodeWithText("I have paid — verify")
        // Verify stays disabled for a 35-character hash on TRON and turns on at 64 characters, so
        // the length check depends on the chain.
        app.onNode(hasSetTextAction()).performTextReplacement("a".repeat(35)) // a SOL length, short for TRON
        verify.assertIsNotEnabled()
        app.onNode(hasSetTextAction()).performTextReplacement("a".repeat(64))
        verify.assertIsEnabled()
        app.tapText("I have paid — verify")
        // paid is still false, so the proxy forwards verify to the backend, whose unpaid answer
        // produces this failure message.
        app.awaitText("On-chain verification failed. Check transaction hash.")
        app.tapText("Close")
        // Close puts the view model back to Idle without leaving the membership screen, which lets
        // the second run start from there.
        assertEquals(PaymentCheckoutState.Idle, payment.state.value)
        app.onNodeWithText(app.str(R.string.membership_title)).assertExists()

        // From here the proxy answers verify itself. intentTier is filled in from the intent
        // response of the checkout that follows.
        paid = true
        app.tapText(app.str(R.string.continue_with, "Essential"))
        app.tapText("Create secure checkout")
        app.awaitText("Amount (atomic): 25000000")
        app.onNode(hasSetTextAction()).performTextReplacement("a".repeat(64))
        app.tapText("I have paid — verify")
        app.awaitText("BASIC unlocked. Welcome to Medical Project BASIC.")
        app.onNodeWithText(app.str(R.string.plan_label, app.str(R.string.tier_basic))).assertExists()
        assertEquals(SubscriptionTier.BASIC, app.activity.subscriptionManager.currentTier())
    }

    companion object {
        private const val KEY = "longevity.api.baseUrl"
        private const val TRON_TREASURY = "TQLjypwEdK8EKw4AeKcoFFNXn5fFUsaatp"
        @Volatile private var paid = false
        @Volatile private var intentTier = ""
        /**
         * Holds whatever base URL was set before this class, so stopProxy can put it back.
         */
        private var previous: String? = null
        private lateinit var proxy: HttpServer

        /** Forwards to the backend stand-in; once [paid], answers verify as paid for the last intent's tier. */
        @BeforeClass @JvmStatic
        fun startProxy() {
            // Port 0 lets the system pick a free port, and the real port is read back from
            // proxy.address when the property is set.
            proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            proxy.createContext("/") { ex ->
                val body = ex.requestBody.readBytes()
                val (code, out) = if (paid && ex.requestMethod == "POST" && ex.requestURI.path == "/v1/payments/verify") {
                    // The 30L keeps the multiplication in Long. 30 × 86,400,000 = 2,592,000,000
                    // ms, which would overflow Int.
                    val expires = System.currentTimeMillis() + 30L * 86_400_000
                    200 to """{"verified":true,"tier":"$intentTier","expiresAtEpochMs":$expires}""".toByteArray()
                } else {
                    // The request is forwarded with its path and query unchanged, so the backend
                    // sees the same URI the app sent.
                    val c = URL("http://127.0.0.1:18081${ex.requestURI}").openConnection() as HttpURLConnection
                    c.requestMethod = ex.requestMethod
                    ex.requestHeaders.forEach { (k, v) -> c.setRequestProperty(k, v.joinToString(",")) }
                    // Output is only opened when there is a body, so requests without one go out
                    // without a body.
                    if (body.isNotEmpty()) c.apply { doOutput = true }.outputStream.use { it.write(body) }
                    // Responses of 400 or above are read from errorStream so error bodies reach
                    // the app, and a missing stream becomes an empty body.
                    val bytes = ((if (c.responseCode < 400) c.inputStream else c.errorStream)?.readBytes() ?: ByteArray(0))
                    if (ex.requestURI.path == "/v1/payments/intent") {
                        // The regex takes the tier from the intent JSON and allows an optional
                        // space after the colon. If nothing matches, the previous tier is kept.
                        Regex("\"tier\": ?\"(\\w+)\"").find(String(bytes))?.let { intentTier = it.groupValues[1] }
                    }
                    c.responseCode to bytes
                }
                ex.responseHeaders.add("Content-Type", "application/json")
                // With HttpExchange, -1 means no body, while 0 would start a chunked response, so
                // an empty reply has to send -1.
                ex.sendResponseHeaders(code, if (out.isEmpty()) -1 else out.size.toLong())
                ex.responseBody.use { it.write(out) }
            }
            proxy.start()
            previous = System.getProperty(KEY)
            // The trailing slash gives the app a base URL to which paths such as
            // v1/payments/verify are appended.
            System.setProperty(KEY, "http://127.0.0.1:${proxy.address.port}/")
        }

        @AfterClass @JvmStatic
        fun stopProxy() {
            // The property is restored if it existed and cleared otherwise, so later classes see
            // the value they had before.
            previous?.let { System.setProperty(KEY, it) } ?: System.clearProperty(KEY)
            proxy.stop(0)
        }
    }
}
