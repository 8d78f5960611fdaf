package com.zenlevio.longevity.navigation

import androidx.navigation.NavOptionsBuilder

/**
 * Navigation options that clear the whole back stack after a purge.
 */
private object PurgeNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        // inclusive removes the matched entry as well, not only those above it.
        options.popUpTo(0) {
            inclusive = true
        }
    }
}
