/*
 * Pops the back stack down to home but keeps the home entry itself beneath the next destination.
 */
package com.zenlevio.longevity.navigation

import androidx.navigation.NavOptionsBuilder

internal object PopToHomeAction : (NavOptionsBuilder) -> Unit {

    override fun invoke(options: NavOptionsBuilder) {
        options.popUpTo(LongevityRoutes.HOME, PopUpToExclusive)
    }
}
