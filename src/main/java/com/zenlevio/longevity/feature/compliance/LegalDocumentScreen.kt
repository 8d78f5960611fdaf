/*
 * Renders a scrollable legal document read from an app asset, under its title and a trust badge.
 * The text is loaded through LegalLinks once per asset path and kept across recompositions. When
 * the path matches the privacy asset constant, a fixed block of contact, controller, registration
 * and address lines appears between the badge and the body.
 */
package com.zenlevio.longevity.feature.compliance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.zenlevio.longevity.core.company.LegalLinks
import com.zenlevio.longevity.ui.components.TrustBadge

@Composable
fun LegalDocumentScreen(
    assetPath: String,
    title: String,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Keying remember on assetPath means the asset is read again only when the path changes, not
    // on every recomposition; the read runs synchronously inside composition.
    val body = remember(assetPath) { LegalLinks.loadAssetDocument(context, assetPath) }
    // The UK GDPR privacy notice gets the controller and DPO details shown above the document text.
    val isPrivacy = assetPath == LegalLinks.ASSET_PRIVACY
    // Padding comes after verticalScroll, so the 16dp inset sits inside the scrolling content and
    // scrolls with it instead of framing the viewport.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleLarge)
        TrustBadge(Modifier.fillMaxWidth())
        if (isPrivacy) {
            Text(
                "Data Protection Officer (DPO)",
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                "Contact: info@acme.example",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            Text(
                "Controller: ACME HOLDINGS PLC (Acme Studio) · Company No. 00000000",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                "ICO registration is under processing for commercial deployment (UK GDPR transparency notice — Acme Studio / ACME HOLDINGS PLC)",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                "1 Sample Street, Sampletown, ZZ1 1ZZ, Sampleland",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The spacer is a column child, so the gap before the body becomes 10 + 4 + 10 = 24dp.
            Spacer(Modifier.height(4.dp))
        }
        Text(
            body,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
