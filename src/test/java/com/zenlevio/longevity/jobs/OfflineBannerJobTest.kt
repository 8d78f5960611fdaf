/*
 * Drives the offline banner through Robolectric's ConnectivityManager shadow. The test calls
 * onLost, and later onAvailable, on every registered network callback with the active network,
 * then waits for idle so the composition reflects the change. Between those two calls it moves
 * from the start screen to home and on to the entitlements screen, checking that the banner stays
 * across navigation.
 */
package com.zenlevio.longevity.jobs

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.onNodeWithText
import com.zenlevio.longevity.AppRule
import com.zenlevio.longevity.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** While the default network is lost, the banner shows above every screen; it goes when one is back. */
@RunWith(RobolectricTestRunner::class)
class OfflineBannerJobTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun bannerFollowsDefaultNetworkOnEveryScreen() {
        val banner = app.str(R.string.offline_banner_message)
        val cm = app.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        app.onNodeWithText(banner).assertDoesNotExist()
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        app.waitForIdle()
        app.onNodeWithText(banner).assertExists()
        app.startAtHome()
        app.onNodeWithText(banner).assertExists()
        app.tapText(app.str(R.string.entitlements))
        // The features label proves the entitlements screen is really showing before the banner is
        // checked on it.
        app.onNodeWithText(app.str(R.string.features_label)).assertExists()
        app.onNodeWithText(banner).assertExists()
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        app.waitForIdle()
        app.onNodeWithText(banner).assertDoesNotExist()
    }
}
