/*
 * Closes the purge confirmation dialog by clearing its visibility flag, leaving all data
 * untouched.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.runtime.MutableState

internal class DismissPurgeAction(
    private val showPurgeConfirmation: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showPurgeConfirmation.value = false
    }
}
