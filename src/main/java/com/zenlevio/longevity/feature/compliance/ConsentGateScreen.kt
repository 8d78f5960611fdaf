/*
 * Shows a scrollable consent gate that lets the user continue only after ticking all four consent
 * boxes. Each box's state lives in its own remembered Boolean. ConsentCheckRow only draws a row
 * and reports taps back to the screen, which writes the new value. The continue button is enabled
 * from the combined state, and pressing it records acceptance through the consent store before
 * handing control to the caller's onAccepted callback. The three document buttons only invoke
 * their callbacks, so navigation belongs to the caller.
 */
package com.zenlevio.longevity.feature.compliance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.company.ComplianceConsentStore
import com.zenlevio.longevity.ui.components.TrustBadge

/**
 * The caller supplies the consent store and all navigation, and the screen never navigates by
 * itself. The optional modifier is applied only to the outer column, ahead of the column's own
 * size, scroll and padding.
 */
@Composable
fun ConsentGateScreen(
    consentStore: ComplianceConsentStore,
    onAccepted: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenTerms: () -> Unit,
    onOpenAccuracy: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each flag starts unticked and is held with remember, so it survives recomposition but resets
    // to false whenever the screen leaves composition and returns.
    var age by remember { mutableStateOf(false) }
    var privacy by remember { mutableStateOf(false) }
    var terms by remember { mutableStateOf(false) }
    var medical by remember { mutableStateOf(false) }
    // This is recomputed on every recomposition and is true only when all four flags are true, so
    // three ticks and one blank leave the button disabled.
    val canContinue = age && privacy && terms && medical

    // Scroll is applied before padding, so the 20 dp inset scrolls along with the content instead
    // of staying fixed at the edges.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Example Wellness",
            style = MaterialTheme.typography.headlineMedium,
        )
        TrustBadge()
        Text(
            text = "Operated by Sample Holdings Limited trading as Sample Studio / Example Wellness (Company No. 00000000) \u2014 England & Wales, United Kingdom",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = "Health & wellness software. Not a medical device under UK MDR / MHRA. Not intended to diagnose, treat, cure, or prevent any disease.",
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            text = "UK GDPR Art. 6(1)(a) consent and Art. 6(1)(f) legitimate interests; special-category health-adjacent analytics under Art. 9(2)(a) explicit consent",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // Each row gets the current flag and a lambda that overwrites that flag with the
        // checkbox's new value, so unticking any box disables the continue button again.
        ConsentCheckRow(
            checked = age,
            onCheckedChange = { age = it },
            label = stringResource(R.string.consent_age),
        )
        ConsentCheckRow(
            checked = privacy,
            onCheckedChange = { privacy = it },
            label = stringResource(R.string.consent_privacy),
        )
        ConsentCheckRow(
            checked = terms,
            onCheckedChange = { terms = it },
            label = stringResource(R.string.consent_terms),
        )
        ConsentCheckRow(
            checked = medical,
            onCheckedChange = { medical = it },
            label = stringResource(R.string.consent_medical),
        )

        // An equal weight of 1f gives the three buttons the same width: each takes a third of the
        // row after the two 8 dp gaps.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedButton(onClick = onOpenPrivacy, modifier = Modifier.weight(1f)) {
                Text("Privacy")
            }
            OutlinedButton(onClick = onOpenTerms, modifier = Modifier.weight(1f)) {
                Text("Terms")
            }
            OutlinedButton(onClick = onOpenAccuracy, modifier = Modifier.weight(1f)) {
                Text("Accuracy")
            }
        }

        Spacer(Modifier.height(8.dp))
        // The store call runs before onAccepted so acceptance is recorded before the caller moves
        // away. The click cannot happen unless canContinue is true.
        Button(
            onClick = {
                consentStore.acceptCurrentPolicy()
                onAccepted()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = canContinue,
        ) {
            Text(stringResource(R.string.consent_continue))
        }

        Text(
            text = "Controller: info@sample-studio.example",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = "ICO registration is under processing for commercial deployment (UK GDPR transparency notice \u2014 Sample Studio / Sample Holdings Limited)",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * This row holds no state of its own. It shows the value passed in and forwards every change to
 * the caller.
 */
@Composable
private fun ConsentCheckRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    label: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the checkbox reacts to taps, because the label text has no click handler.
        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        Text(
            text = label,
            modifier = Modifier.padding(start = 4.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
