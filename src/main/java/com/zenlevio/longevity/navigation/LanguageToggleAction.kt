/*
 * A no-argument callback that calls LanguageManager.toggleLanguage each time it is invoked.
 */
package com.zenlevio.longevity.navigation

import com.zenlevio.longevity.core.locale.LanguageManager

internal class LanguageToggleAction(
    private val languageManager: LanguageManager,
) : () -> Unit {
    override fun invoke() {
        languageManager.toggleLanguage()
    }
}
