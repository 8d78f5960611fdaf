/*
 * A no-argument callback that navigates the held NavHostController to the open-source licenses
 * route.
 */
package com.zenlevio.longevity.navigation

import androidx.navigation.NavHostController

internal class OpenSourceLicensesAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(LongevityRoutes.LEGAL_OPEN_SOURCE)
    }
}
