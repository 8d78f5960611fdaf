/*
 * Wraps opening the controller email through LegalLinks as a no-argument callback, using the held
 * Context.
 */
package com.zenlevio.longevity.navigation

import android.content.Context
import com.zenlevio.longevity.core.company.LegalLinks

internal class ContactControllerAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        LegalLinks.openControllerEmail(context)
    }
}
