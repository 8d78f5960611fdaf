/*
 * Collects four separate acknowledgements on a scrollable page and lets the user proceed only once
 * all four are ticked. Each checkbox flag lives in local Compose state, feeds the derived
 * canContinue gate, and is drawn through the private ConsentRow helper. Document buttons pass a
 * LegalLinks asset key to the caller's onOpenDocument, while the contact button opens mail itself
 * using the current Context. The enabled continue button calls acceptCurrentPolicy on the store
 * first and onAccepted second.
 */
package com.zenlevio.longevity.feature.compliance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.zenlevio.longevity.core.company.ComplianceConsentStore
import com.zenlevio.longevity.core.company.LegalLinks

/**
 * The screen never navigates by itself, so showing documents and leaving after acceptance are both
 * left to the caller's callbacks.
 */
@Composable
fun ComplianceConsentScreen(
    consentStore: ComplianceConsentStore,
    onAccepted: () -> Unit,
    onOpenDocument: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read during composition because openControllerEmail needs a Context, and the click lambda
    // cannot read composition locals itself.
    val context = LocalContext.current
    // Each flag starts false and is kept with remember, so it survives recomposition but not a
    // recreation of the composition, where every box comes back unticked.
    var ageConfirmed by remember { mutableStateOf(false) }
    var privacyAccepted by remember { mutableStateOf(false) }
    var termsAccepted by remember { mutableStateOf(false) }
    var medicalAccepted by remember { mutableStateOf(false) }
    // Recomputed on every recomposition from the four flags; with three ticked and the medical box
    // clear it is false, so the continue button stays disabled.
    val canContinue = ageConfirmed && privacyAccepted && termsAccepted && medicalAccepted

    // verticalScroll sits before padding so the 20 dp inset scrolls with the content instead of
    // staying fixed around it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Example Health App",
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            text = "Operated by Example Company Limited trading as Example Studio / Example Health App " +
                "(Company No. 00000000) \u2014 England & Wales, United Kingdom",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = "Registered office: 1 Example Street, London, AB1 2CD, United Kingdom",
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            text = "Health & wellness software. Not a medical device under UK MDR / MHRA. " +
                "Not intended to diagnose, treat, cure, or prevent any disease.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = "UK GDPR Art. 6(1)(a) consent and Art. 6(1)(f) legitimate interests; " +
                "special-category health-adjacent analytics under Art. 9(2)(a) explicit consent",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // Each row writes its new value straight back into its own flag, which triggers
        // recomposition and reevaluates canContinue.
        ConsentRow(
            checked = ageConfirmed,
            onCheckedChange = { ageConfirmed = it },
            label = "I confirm I am 18 years of age or older",
        )
        ConsentRow(
            checked = privacyAccepted,
            onCheckedChange = { privacyAccepted = it },
            label = "I have read and accept the UK GDPR Privacy Notice",
        )
        ConsentRow(
            checked = termsAccepted,
            onCheckedChange = { termsAccepted = it },
            label = "I accept the Terms of Use",
        )
        ConsentRow(
            checked = medicalAccepted,
            onCheckedChange = { medicalAccepted = it },
            label = "I understand this is wellness information, not medical advice or diagnosis",
        )

        // Both buttons get weight 1f, so they split the row width evenly whatever their label
        // lengths.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedButton(
                onClick = { onOpenDocument(LegalLinks.ASSET_PRIVACY) },
                modifier = Modifier.weight(1f),
            ) {
                Text("Privacy Notice")
            }
            OutlinedButton(
                onClick = { onOpenDocument(LegalLinks.ASSET_TERMS) },
                modifier = Modifier.weight(1f),
            ) {
                Text("Terms")
            }
        }
        OutlinedButton(
            onClick = { onOpenDocument(LegalLinks.ASSET_ACCURACY) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Accuracy & Reliability")
        }
        OutlinedButton(
            onClick = { LegalLinks.openControllerEmail(context) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Contact data protection controller")
        }

        // The store call runs before onAccepted, so the acceptance has already been handed to the
        // store if the caller navigates away; enabled blocks clicks until canContinue is true.
        Button(
            onClick = {
                consentStore.acceptCurrentPolicy()
                onAccepted()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = canContinue,
        ) {
            Text("Continue to app")
        }
    }
}

/**
 * Stateless: it shows the given checked value and reports changes through onCheckedChange, leaving
 * the caller to own the state.
 */
@Composable
private fun ConsentRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    label: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the checkbox is clickable; tapping the label text does not toggle it.
        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        Text(text = label, style = MaterialTheme.typography.bodyMedium)
    }
}
