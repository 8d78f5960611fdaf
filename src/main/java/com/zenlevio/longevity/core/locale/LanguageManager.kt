/*
 * Saves the user's app language in the encrypted session store and applies it through AppCompat
 * per-app locales. setLanguage writes the code and then applies it. applyStoredLocale re-applies
 * the saved choice. toggleLanguage switches between English and Arabic.
 */
package com.zenlevio.longevity.core.locale

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.zenlevio.longevity.core.security.EncryptedSessionStore
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LanguageManager @Inject constructor(
    private val sessionStore: EncryptedSessionStore
) {
    fun getLanguage(): String {
        // Falls back to "en" when no language has been saved.
        return sessionStore.getString(KEY_LANG) ?: "en"
    }

    fun setLanguage(langCode: String) {
        sessionStore.putString(KEY_LANG, langCode)
        applyLocale(langCode)
    }

    fun applyStoredLocale() {
        applyLocale(getLanguage())
    }

    fun toggleLanguage() {
        val current = getLanguage()
        // Any stored code other than "en" toggles to "en", so "fr" becomes "en", not "ar".
        setLanguage(if (current == "en") "ar" else "en")
    }

    private fun applyLocale(langCode: String) {
        val appLocale: LocaleListCompat = LocaleListCompat.forLanguageTags(langCode)
        // Applying locales can recreate activities, so the call is skipped when the requested list
        // already matches.
        if (AppCompatDelegate.getApplicationLocales() != appLocale) {
            AppCompatDelegate.setApplicationLocales(appLocale)
        }
    }

    companion object {
        private const val KEY_LANG = "app_preferred_language"
    }
}
