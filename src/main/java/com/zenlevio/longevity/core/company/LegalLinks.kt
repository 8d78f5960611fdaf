/*
 * Opens legal web pages and a contact email through system intents, and reads bundled legal
 * documents from app assets. Each open function builds an intent with NEW_TASK and starts it
 * inside runCatching. If no app can handle the intent, nothing happens and no error reaches the
 * caller. The asset loader likewise returns fixed fallback text instead of throwing.
 */
package com.zenlevio.longevity.core.company

import android.content.Context
import android.content.Intent
import android.net.Uri

object LegalLinks {

    /**
     * These paths are relative to the assets root, which is the form that context.assets.open in
     * loadAssetDocument expects.
     */
    const val ASSET_PRIVACY = "legal/privacy-uk-gdpr.md"
    const val ASSET_TERMS = "legal/terms-uk.md"
    const val ASSET_ACCURACY = "legal/accuracy-reliability.md"
    const val ASSET_OPEN_SOURCE = "legal/open-source-notices.md"

    fun openPrivacyPolicy(context: Context) = openUrl(context, "https://www.northwind-health.example/legal/privacy-uk-gdpr")
    fun openTerms(context: Context) = openUrl(context, "https://www.northwind-health.example/legal/terms-uk")
    fun openAccuracy(context: Context) = openUrl(context, "https://www.northwind-health.example/legal/accuracy-reliability")
    fun openCompaniesHouse(context: Context) = openUrl(
        context,
        "https://find-and-update.company-information.service.gov.uk/company/00000000",
    )

    fun openControllerEmail(context: Context) {
        // SENDTO with a mailto URI limits the choice of handlers to email apps.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:info@northwind-health.example")
            putExtra(Intent.EXTRA_SUBJECT, "Medical Project — data subject request")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        runCatching { context.startActivity(intent) }
    }

    fun loadAssetDocument(context: Context, assetPath: String): String =
        runCatching {
            // use closes the reader even if readText throws. The whole document is read into
            // memory as UTF-8.
            context.assets.open(assetPath).bufferedReader(Charsets.UTF_8).use { it.readText() }
        }.getOrDefault("Document unavailable offline. Visit https://www.northwind-health.example")

    /**
     * Shared launcher for every web link in this object.
     */
    private fun openUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        runCatching { context.startActivity(intent) }
    }
}
