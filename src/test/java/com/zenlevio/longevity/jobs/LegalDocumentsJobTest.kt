/*
 * Walks each legal document route. open taps a button, checks that the screen shows the title from
 * its string resource and the full text read from the bundled asset, then presses back and waits
 * for idle so the next button is on screen again. The first three buttons are tapped on the screen
 * the rule starts on. The licences button is only reached after startAtHome.
 */
package com.zenlevio.longevity.jobs

import androidx.compose.ui.test.onNodeWithText
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.company.LegalLinks
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each legal route shows its bundled asset under its title (three from the consent gate, licences from home). */
@RunWith(RobolectricTestRunner::class)
class LegalDocumentsJobTest {
    @get:Rule
    val app = AppRule()

    private fun open(button: String, title: Int, asset: String) {
        app.tapText(button)
        app.onNodeWithText(app.str(title)).assertExists()
        // The whole asset is read as one string and matched against a single text node, so the
        // screen must render the file's text unchanged.
        app.onNodeWithText(app.activity.assets.open(asset).reader().readText()).assertExists()
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitForIdle()
    }

    @Test
    fun legalRoutesShowBundledTextUnderTitle() {
        open("Privacy", R.string.privacy_policy, LegalLinks.ASSET_PRIVACY)
        open("Terms", R.string.terms_of_use, LegalLinks.ASSET_TERMS)
        open("Accuracy", R.string.legal_doc_accuracy_title, LegalLinks.ASSET_ACCURACY)
        app.startAtHome()
        open(app.str(R.string.licenses), R.string.legal_doc_open_source_title, LegalLinks.ASSET_OPEN_SOURCE)
    }
}
