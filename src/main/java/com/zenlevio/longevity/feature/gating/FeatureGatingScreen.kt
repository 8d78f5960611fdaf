package com.zenlevio.longevity.feature.gating

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.subscription.Feature
import com.zenlevio.longevity.core.subscription.SubscriptionManager

/**
 * Every feature, locked or unlocked for the current tier, with the analysis, upgrade and erase
 * actions.
 */
@Composable
fun FeatureGatingScreen(
    subscriptionManager: SubscriptionManager,
    onNavigateToPortal: () -> Unit,
    onPayBasic: () -> Unit,
    onPayPro: () -> Unit,
    onPurge: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collected so a tier change recomposes the list; isFeatureUnlocked reads the same state.
    val state by subscriptionManager.state.collectAsState()
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.features_label), style = MaterialTheme.typography.headlineMedium)
        Text(
            stringResource(R.string.current_tier_label, stringResource(state.tier.labelRes)),
            style = MaterialTheme.typography.titleMedium,
        )
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Feature.entries.forEach { feature ->
                    val unlocked = subscriptionManager.isFeatureUnlocked(feature)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(feature.labelRes), modifier = Modifier.weight(1f))
                        Text(
                            stringResource(if (unlocked) R.string.feature_unlocked else R.string.feature_locked),
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.SemiBold,
                            color = if (unlocked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
        // The labels of FeatureGatingLabels, written here: its
        // casts to Function3 fail at class init (ComposableLambdaImpl reports arity 2).
        Button(
            onClick = onNavigateToPortal,
            modifier = Modifier.fillMaxWidth(),
            content = { Text("Start Analysis") },
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(
                onClick = onPayBasic,
                modifier = Modifier.weight(1f),
                content = { Text("Basic $25") },
            )
            OutlinedButton(
                onClick = onPayPro,
                modifier = Modifier.weight(1f),
                content = { Text("Pro $100") },
            )
        }
        OutlinedButton(
            onClick = onPurge,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
            content = { Text(stringResource(R.string.erase_data)) },
        )
    }
}
