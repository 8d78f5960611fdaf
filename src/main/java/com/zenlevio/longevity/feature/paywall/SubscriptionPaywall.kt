/*
 * Renders a scrollable subscription paywall where the user can type a partner code, see whether it
 * earns a discount, and pick one of seven plan cards. The code text lives only in saveable local
 * state here. Each card's click sends its PaymentTier and the code to onSelectTier, so the
 * discount lookup here only drives the hint text under the field. TierCard draws one
 * CommercialProgram.Plan and turns its button press into the supplied callback.
 */
package com.zenlevio.longevity.feature.paywall

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.company.CommercialProgram
import com.zenlevio.longevity.domain.model.PaymentTier
import com.zenlevio.longevity.ui.components.UkTrustBadge

/**
 * The caller owns what selection and dismissal do; this composable only reports which tier was
 * tapped and the code typed at that moment.
 */
@Composable
fun SubscriptionPaywall(
    onSelectTier: (PaymentTier, String?) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the typed code across configuration changes and saved-state
    // restoration, starting from empty text.
    var affiliateCode by rememberSaveable { mutableStateOf("") }
    // Recomputed on every recomposition from the current text, so the hint updates as each
    // character is typed; null means the code earned no discount.
    val appliedPercent = CommercialProgram.discountPercentOrNull(affiliateCode)

    // Padding comes after verticalScroll, so the 20dp inset sits inside the scrolling content and
    // scrolls with it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            stringResource(R.string.membership_title),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            stringResource(R.string.membership_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        UkTrustBadge()
        OutlinedTextField(
            value = affiliateCode,
            onValueChange = { affiliateCode = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.partner_code)) },
            supportingText = {
                Text(
                    when {
                        // Checked first so a recognised code always shows its percent. Otherwise
                        // whitespace-only or empty text falls through to the neutral hint, and any
                        // other text shows the invalid hint.
                        appliedPercent != null -> stringResource(R.string.discount_applied, appliedPercent)
                        affiliateCode.isNotBlank() -> stringResource(R.string.invalid_code)
                        else -> stringResource(R.string.partner_discount)
                    },
                )
            },
            singleLine = true,
        )
        TierCard(CommercialProgram.BASIC) {
            // ifBlank sends null for empty or whitespace-only text and otherwise the text exactly
            // as typed, even when it earned no discount.
            onSelectTier(PaymentTier.BASIC, affiliateCode.ifBlank { null })
        }
        TierCard(CommercialProgram.PRO) {
            onSelectTier(PaymentTier.PRO, affiliateCode.ifBlank { null })
        }
        TierCard(CommercialProgram.ELITE) {
            onSelectTier(PaymentTier.ELITE, affiliateCode.ifBlank { null })
        }
        // Heading that separates the three monthly-style cards above from the yearly plans below.
        Text(
            stringResource(R.string.annual_offers),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        TierCard(CommercialProgram.BASIC_YEAR) {
            onSelectTier(PaymentTier.BASIC_YEAR, affiliateCode.ifBlank { null })
        }
        TierCard(CommercialProgram.PRO_YEAR) {
            onSelectTier(PaymentTier.PRO_YEAR, affiliateCode.ifBlank { null })
        }
        TierCard(CommercialProgram.ELITE_YEAR) {
            onSelectTier(PaymentTier.ELITE_YEAR, affiliateCode.ifBlank { null })
        }
        // The AFFILIATE plan gets an ordinary card and forwards the typed code like every other
        // tier.
        TierCard(CommercialProgram.AFFILIATE) {
            onSelectTier(PaymentTier.AFFILIATE, affiliateCode.ifBlank { null })
        }
        // The only way onDismiss is reached from this screen.
        OutlinedButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.dismiss))
        }
        Text(
            stringResource(R.string.payment_methods_title),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            stringResource(R.string.payment_crypto_desc),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            stringResource(R.string.payment_fiat_desc),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            stringResource(R.string.payment_security_note),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f),
        )
    }
}

/**
 * Stateless card: every value it shows comes from the plan, and the click action comes from the
 * caller.
 */
@Composable
private fun TierCard(
    plan: CommercialProgram.Plan,
    onClick: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
        )) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(plan.tierName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // Built by plain concatenation, so usdPrice 10 with period "month" renders as "$10
            // USDT / month".
            Text(
                "$" + plan.usdPrice + " USDT / " + plan.period,
                style = MaterialTheme.typography.bodySmall,
            )
            // One bullet line per highlight, in list order; an empty list shows no bullets.
            plan.highlights.forEach {
                Text("• $it", style = MaterialTheme.typography.bodyMedium)
            }
            Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
                // The button label reuses the tier name through a format string resource.
                Text(stringResource(R.string.continue_with, plan.tierName))
            }
        }
    }
}
