/*
 * Goes to home, popping the back stack through the consent route inclusively, so Back skips
 * consent.
 */
package com.zenlevio.longevity.navigation

import androidx.navigation.NavHostController

internal class NavigateHomeAction(
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        navController.navigate(LongevityRoutes.HOME, PopToConsent)
    }
}
