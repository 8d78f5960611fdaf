/*
 * Collects a demographic profile in three steps (country code, income band, then age, household
 * size and dependents) inside one card, and reports it through onCompleted. The current step
 * drives AnimatedContent, which cross-fades between the inputs for each step. The Back/Next row
 * below moves between steps, and Next is gated by validation flags that are recomputed from state
 * on every recomposition. All values live in state remembered above the animated area, and a
 * profile is built only when Next is pressed on the Household step.
 */
package com.zenlevio.longevity.feature.demographics

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.zenlevio.longevity.R
import com.zenlevio.longevity.domain.model.DemographicProfile
import com.zenlevio.longevity.domain.model.IncomeBand
import java.util.Locale

/**
 * Optional individualization inputs, collected step by step (country, income, household)
 * and reported through [onCompleted].
 */
@Composable
fun DemographicInputModule(
    onCompleted: (DemographicProfile) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Every field is held here rather than inside AnimatedContent, so going Back and forth keeps
    // earlier entries; all six values reset only when this composable leaves composition.
    var step by remember { mutableStateOf(DemographicStep.Country) }
    var countryCode by remember { mutableStateOf("") }
    // MEDIUM is preselected, so the Income step always has a band and its Next button needs no
    // check.
    var incomeBand by remember { mutableStateOf(IncomeBand.MEDIUM) }
    var householdSize by remember { mutableIntStateOf(1) }
    // The default of 40 lies inside 18..90, so the age field opens without an error mark.
    var chronologicalAge by remember { mutableIntStateOf(40) }
    var hasDependents by remember { mutableStateOf(false) }

    // Needs exactly two Latin letters, as ISO 3166 codes have.
    val countryOk = countryCode.length == 2 && countryCode.all { it in 'A'..'Z' }
    // For example, typing "15" gives 15, which fails and disables Next on the Household step;
    // typing "0" gives 0 and fails too.
    val householdOk = householdSize in 1..12

    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
        ),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // These three notices sit outside the animated area, so they stay fixed on every step
            // while the inputs below fade.
            Text(
                text = "Privacy & Security",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = stringResource(R.string.demographic_privacy_note),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = "Wellness estimate only — not a clinical diagnosis or MHRA medical device.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.error,
            )

            // The lambda renders from `current` rather than `step`, so during a fade the outgoing
            // page still draws its own inputs.
            AnimatedContent(
                targetState = step,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "demographic_step",
            ) { current ->
                when (current) {
                    DemographicStep.Country -> {
                        // Input is uppercased with Locale.ROOT and cut to two characters, so "gbr"
                        // becomes "GB"; a digit survives, as in "G1", and then fails countryOk. An
                        // empty field shows the example hint and no error mark.
                        OutlinedTextField(
                            value = countryCode,
                            onValueChange = { value -> countryCode = value.uppercase(Locale.ROOT).take(2) },
                            label = { Text("ISO country code") },
                            supportingText = { Text(if (countryOk || countryCode.isEmpty()) "Example: GB" else "Use 2-letter code") },
                            isError = countryCode.isNotEmpty() && !countryOk,
                            modifier = Modifier.fillMaxWidth(),
                            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                        )
                    }
                    DemographicStep.Income -> {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("Income band", style = MaterialTheme.typography.titleSmall)
                            // There is one row per IncomeBand entry, in declaration order, each
                            // labelled by its enum name.
                            IncomeBand.entries.forEach { band ->
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                ) {
                                    Text(band.name)
                                    // The switches behave as a single choice: switching one on
                                    // replaces the band, and switching the checked one off is
                                    // ignored, so exactly one stays on.
                                    Switch(
                                        checked = incomeBand == band,
                                        onCheckedChange = { selected -> if (selected) incomeBand = band },
                                    )
                                }
                            }
                        }
                    }
                    DemographicStep.Household -> {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Each edit keeps the typed digits, so "3" on the way to "35" stays; an
                            // empty or digit-free entry is 0 and shows as empty. A value outside
                            // 18..90 is marked as an error and clamped when the profile is reported.
                            OutlinedTextField(
                                value = if (chronologicalAge == 0) "" else chronologicalAge.toString(),
                                onValueChange = { raw ->
                                    chronologicalAge = raw.filter(Char::isDigit).toIntOrNull() ?: 0
                                },
                                label = { Text("Age (18–90)") },
                                isError = chronologicalAge !in 18..90,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            // Only digits are kept, and any entry that gives no Int falls back to
                            // 1: clearing the field shows "1", "1a2" gives 12, and "99999999999"
                            // overflows toIntOrNull and also becomes 1. The age field's
                            // toIntOrNull fails the same way on such input and gives 0.
                            OutlinedTextField(
                                value = householdSize.toString(),
                                onValueChange = { raw ->
                                    householdSize = raw.filter(Char::isDigit).toIntOrNull() ?: 1
                                },
                                label = { Text("Household size (1–12)") },
                                isError = !householdOk,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                Text("Dependents")
                                // Any on/off value is accepted here, so this switch never affects
                                // whether Next is enabled.
                                Switch(
                                    checked = hasDependents,
                                    onCheckedChange = { hasDependents = it },
                                )
                            }
                        }
                    }
                }
            }

            // Because the Spacer is itself a Column child, the gap between the step content and
            // the buttons is 12 + 4 + 12 = 28dp.
            Spacer(Modifier.height(4.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Back is left out on the first step, so there the Next button takes the whole row
                // through its weight.
                if (step != DemographicStep.Country) {
                    // Moves exactly one step back without touching any entered value.
                    Button(
                        onClick = {
                            step = when (step) {
                                DemographicStep.Country -> DemographicStep.Country
                                DemographicStep.Income -> DemographicStep.Country
                                DemographicStep.Household -> DemographicStep.Income
                            }
                        },
                        modifier = Modifier.weight(1f),
                    ) {
                        Text("Back")
                    }
                }
                // An out-of-range age does not disable Next, so only the household size can block
                // the last step.
                val nextEnabled = when (step) {
                    DemographicStep.Country -> countryOk
                    DemographicStep.Income -> true
                    DemographicStep.Household -> householdOk
                }
                Button(
                    enabled = nextEnabled,
                    onClick = {
                        when (step) {
                            DemographicStep.Country -> step = DemographicStep.Income
                            DemographicStep.Income -> step = DemographicStep.Household
                            DemographicStep.Household -> {
                                // Each press on the last step builds a fresh profile from the
                                // current values; with age 0 and household 3, the report carries
                                // age 18 and household 3.
                                onCompleted(
                                    DemographicProfile(
                                        countryCode = countryCode.uppercase(Locale.ROOT),
                                        incomeBand = incomeBand,
                                        householdSize = householdSize,
                                        hasDependents = hasDependents,
                                        chronologicalAgeYears = chronologicalAge.coerceIn(18, 90),
                                    ),
                                )
                                // Leaves the form on the last step after reporting, so pressing
                                // Continue again sends another profile with whatever values are
                                // current.
                                step = DemographicStep.Household
                            }
                        }
                    },
                    modifier = Modifier.weight(1f),
                ) {
                    // The label is the only visual sign that this press reports the profile rather
                    // than advancing.
                    Text(if (step == DemographicStep.Household) "Continue" else "Next")
                }
            }
        }
    }
}
