/*
 * Pushes the legal accuracy route onto the back stack, keeping the current screen beneath it.
 */
package com.zenlevio.longevity.navigation

import androidx.navigation.NavHostController

internal class OpenAccuracy(
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        navController.navigate(LongevityRoutes.LEGAL_ACCURACY)
    }
}
