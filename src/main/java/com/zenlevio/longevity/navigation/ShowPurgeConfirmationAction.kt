/*
 * A no-argument callback that sets the shared purge-confirmation flag to true; it never sets it
 * back.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.runtime.MutableState

internal class ShowPurgeConfirmationAction(
    private val showPurgeConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPurgeConfirmation.value = true
    }
}
