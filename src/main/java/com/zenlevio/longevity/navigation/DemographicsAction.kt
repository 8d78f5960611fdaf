/*
 * A no-argument callback that navigates the held NavHostController to the demographics route.
 */
package com.zenlevio.longevity.navigation

import androidx.navigation.NavHostController

internal class DemographicsAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(LongevityRoutes.DEMOGRAPHICS)
    }
}
