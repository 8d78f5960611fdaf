/*
 * Renders an owner-only Compose panel for viewing and editing subscription tier prices, tier
 * feature flags and discounts. OwnerPanelScreen first checks the owner access policy, then
 * collects state from the config manager, the optional subscription manager and the optional QA
 * context, and passes all of it to OwnerPanelItems inside a LazyColumn. TierControlCard and
 * DiscountCard display the config they are given and report edits only through callbacks. Each
 * card remembers only UI state (expanded, confirmDelete), so shown data changes only once the
 * caller's state changes.
 */
package com.zenlevio.longevity.feature.owner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.owner.OwnerQaContext
import com.zenlevio.longevity.core.security.OwnerAccessPolicy
import com.zenlevio.longevity.core.subscription.Feature
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.core.subscription.SubscriptionState
import com.zenlevio.longevity.core.subscription.SubscriptionTier
import com.zenlevio.longevity.core.subscription.config.DiscountConfig
import com.zenlevio.longevity.core.subscription.config.DiscountType
import com.zenlevio.longevity.core.subscription.config.SubscriptionConfigManager
import com.zenlevio.longevity.core.subscription.config.SubscriptionTierConfig

/**
 * Owner control panel.
 * Manage subscription tiers and discounts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OwnerPanelScreen(
    configManager: SubscriptionConfigManager,
    subscriptionManager: SubscriptionManager? = null,
    ownerQaContext: OwnerQaContext? = null,
    isPatientLoggedIn: Boolean = false,
    onDismiss: () -> Unit,
) {
    // Owner tools disabled: close the panel right away.
    if (!OwnerAccessPolicy.ownerToolsEnabled()) {
        // LaunchedEffect runs onDismiss once after composition instead of during it, so the
        // dismiss callback is not fired again on every recomposition; the return then skips all
        // flow collection and layout below.
        LaunchedEffect(Unit) { onDismiss() }
        return
    }

    val tierConfigs by configManager.tierConfigs.collectAsState()
    val discounts by configManager.discounts.collectAsState()
    // With no subscription manager, a remembered State holding null is used so the `by` delegate
    // still has a State to read; activeTier then falls back to FREE.
    val subState by subscriptionManager?.state?.collectAsState() ?: remember { mutableStateOf<SubscriptionState?>(null) }
    // Same pattern as subState: without a QA context, qaActive reads as false.
    val qaActive by ownerQaContext?.active?.collectAsState() ?: remember { mutableStateOf(false) }
    val activeTier = subState?.tier ?: SubscriptionTier.FREE
    // Both tierExperience and dataIsolation are null when no QA context is passed, and they are
    // recomputed on each recomposition from the current tier and login flag.
    val tierExperience = ownerQaContext?.tierExperience(activeTier)
    val dataIsolation = ownerQaContext?.dataIsolationSnapshot(isPatientLoggedIn)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { OwnerPanelTitle() },
                actions = { DismissAction(onDismiss) },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // All collected values, plus both managers, go into OwnerPanelItems, which builds the
            // list content from them.
            OwnerPanelItems(
                qaContext = ownerQaContext,
                subState = subState,
                manager = subscriptionManager,
                qaActive = qaActive,
                tierExperience = tierExperience,
                dataIsolation = dataIsolation,
                tierConfigs = tierConfigs,
                configManager = configManager,
                discounts = discounts
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun TierControlCard(
    config: SubscriptionTierConfig,
    onUpdatePrice: (Double, Double) -> Unit,
    onToggleFeature: (Feature) -> Unit,
) {
    // Each card keeps its own collapsed/expanded flag, starting collapsed; the flag is lost if the
    // card leaves composition.
    var expanded by remember { mutableStateOf(false) }

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(config.tier.labelRes),
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp,
                )
                Spacer(Modifier.weight(1f))
                // The header row stays visible in both states, and this button flips the flag that
                // gates everything below.
                TextButton(onClick = { expanded = !expanded }) { ExpandLabel(expanded) }
            }

            if (expanded) {
                Text(
                    text = config.description,
                    color = Color.Gray,
                    fontSize = 12.sp,
                )
                Spacer(Modifier.height(8.dp))

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    OutlinedTextField(
                        value = config.monthlyPriceUsd.toString(),
                        onValueChange = { onUpdatePrice(it.toDoubleOrNull() ?: 0.0, config.yearlyPriceUsd) },
                        label = { MonthlyPriceLabel() },
                        modifier = Modifier.weight(1f),
                    )
                    // Mirror of the monthly field: only the yearly value is parsed, the stored
                    // monthly price is sent back as-is, and unparseable text also becomes 0.0.
                    OutlinedTextField(
                        value = config.yearlyPriceUsd.toString(),
                        onValueChange = { onUpdatePrice(config.monthlyPriceUsd, it.toDoubleOrNull() ?: 0.0) },
                        label = { YearlyPriceLabel() },
                        modifier = Modifier.weight(1f),
                    )
                }

                Spacer(Modifier.height(8.dp))
                Text(stringResource(R.string.feature_flags_label), fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // One chip per Feature entry, in declaration order, selected when the feature
                    // is in config.features; the click only asks the caller to toggle, so the
                    // chip's state changes once the caller's config does.
                    Feature.entries.forEach { feature ->
                        FilterChip(
                            selected = feature in config.features,
                            onClick = { onToggleFeature(feature) },
                            label = { FeatureLabel(feature) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = Color(0xFF00E676).copy(alpha = 0.2f),
                            ),
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun DiscountCard(discount: DiscountConfig, onDelete: () -> Unit) {
    var confirmDelete by remember { mutableStateOf(false) }
    // The dialog shows while confirmDelete is true. Confirm calls onDelete and then closes; cancel
    // or dismissing outside just closes without deleting.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { DeleteTitle() },
            text = { Text(stringResource(R.string.delete_discount_body, discount.name)) },
            confirmButton = { TextButton(onClick = { onDelete(); confirmDelete = false }) { ConfirmLabel() } },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { CancelLabel() } },
        )
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1A1A)),
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(discount.name, color = Color.White, fontWeight = FontWeight.Bold)
                // The suffix is "%" for PERCENTAGE and "$" for any other type, and the value is
                // passed as its string form; a PERCENTAGE discount with value 20 yields the
                // arguments "20" and "%".
                Text(
                    stringResource(
                        R.string.off_label,
                        "${discount.value}",
                        if (discount.type == DiscountType.PERCENTAGE) "%" else "$",
                    ),
                    color = Color.Gray,
                    fontSize = 12.sp,
                )
            }
            // Tapping delete only opens the confirmation dialog, so onDelete never runs without a
            // second confirm tap.
            IconButton(onClick = { confirmDelete = true }) { DeleteIcon() }
        }
    }
}
