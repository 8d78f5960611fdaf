/*
 * Navigation options that pop every entry up to and including consent.
 */
package com.zenlevio.longevity.navigation

import androidx.navigation.NavOptionsBuilder

internal val PopToConsent: NavOptionsBuilder.() -> Unit = {
    popUpTo(LongevityRoutes.CONSENT, PopUpToInclusive)
}
