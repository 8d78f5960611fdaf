/*
 * Opens the paywall from home and checks every plan name against its price line. It then types
 * partner codes into the screen's only text field; onNode would fail if there were more than one.
 * Tapping a plan's continue button moves the activity's PaymentViewModel into chain selection. The
 * view model is fetched from the same ViewModelProvider, so it is the instance the screen uses.
 */
package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.domain.model.CryptoChain
import com.zenlevio.longevity.domain.model.PaymentTier
import com.zenlevio.longevity.presentation.payment.PaymentCheckoutState.SelectingChain
import com.zenlevio.longevity.presentation.payment.PaymentViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Plans with prices, the partner code's answer, and a plan opening checkout for its tier with the code. */
@RunWith(RobolectricTestRunner::class)
class PaywallJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun plansShowPricesAndAPlanOpensCheckoutWithTheCode() {
        app.startAtHome()
        app.tapText(app.str(R.string.upgrade_server_rules))
        listOf(
            "Essential" to "$25 USDT / month", "Pro Longevity" to "$100 USDT / month",
            "Clinic / Enterprise" to "$250 USDT / month", "Essential Annual" to "$250 USDT / year",
            "Pro Longevity Annual" to "$1000 USDT / year", "Clinic / Enterprise Annual" to "$2500 USDT / year",
            "Affiliate" to "$1000 USDT / month",
        ).forEach { (plan, price) ->
            app.onNodeWithText(plan).assertExists()
            // Each price is matched as the node's whole text, so the currency word, spacing and
            // slash must appear exactly as written here.
            app.onNodeWithText(price).assertExists()
        }
        val code = app.onNode(hasSetTextAction())
        // ACME25 is refused, while ACME20 shows the discount_applied message with 20.
        code.performTextReplacement("ACME25")
        app.onNodeWithText(app.str(R.string.invalid_code)).assertExists()
        code.performTextReplacement("ACME20")
        app.onNodeWithText(app.str(R.string.discount_applied, 20)).assertExists()

        app.tapText(app.str(R.string.continue_with, "Pro Longevity"))
        val payment = ViewModelProvider(app.activity)[PaymentViewModel::class.java]
        // Checkout opens on SOL for PaymentTier.PRO and keeps the accepted code.
        assertEquals(SelectingChain(PaymentTier.PRO, CryptoChain.SOL, "ACME20"), payment.state.value)
        app.onNodeWithText("Upgrade to PRO.", substring = true).assertExists()
    }
}
