/*
 * Drives a crypto checkout UI from the view model's checkout state: the screen collects that
 * state, branches on its variant, and sends user actions back through selectChain, createIntent,
 * markWalletOpened and verify. After an intent exists, the details panel shows a shortened
 * reference and treasury address, offers wallet launch or copying the full address, and only
 * enables verification once the validator accepts the typed hash for the intent's chain. Reaching
 * the Completed state calls onComplete through a launched effect. Both loading states share one
 * spinner block.
 */
package com.zenlevio.longevity.feature.payment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zenlevio.longevity.R
import com.zenlevio.longevity.core.payment.TransactionHashValidator
import com.zenlevio.longevity.core.payment.WalletConnectV2
import com.zenlevio.longevity.domain.model.CryptoChain
import com.zenlevio.longevity.domain.model.PaymentIntent
import com.zenlevio.longevity.presentation.payment.PaymentCheckoutState
import com.zenlevio.longevity.presentation.payment.PaymentViewModel
import com.zenlevio.longevity.ui.components.UkTrustBadge

@Composable
fun ModernCryptoCheckoutScreen(
    viewModel: PaymentViewModel,
    onComplete: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each new emission from the view model's state flow recomposes the screen, so the when branch
    // below always reflects the latest checkout step.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    
    // The effect lives only while state is Completed, so onComplete fires once on entering that
    // state and again only if state leaves Completed and later returns.
    if (state is PaymentCheckoutState.Completed) {
        LaunchedEffectComplete(onComplete)
    }
    
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Secure Checkout", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
        Text(
            "Medical Project • England & Wales, United Kingdom",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        UkTrustBadge(compact = true)
        
        when (val current = state) {
            is PaymentCheckoutState.Idle, is PaymentCheckoutState.SelectingChain -> {
                // Idle carries no chain, so SOL is highlighted until selectChain produces a
                // SelectingChain state; tier is likewise null in Idle, which makes the text below
                // read "Upgrade to Plan."
                val selectedChain = (current as? PaymentCheckoutState.SelectingChain)?.selectedChain ?: CryptoChain.SOL
                val tier = (current as? PaymentCheckoutState.SelectingChain)?.tier
                
                Text(
                    "Pay USDT on TRON, SOL, or BNB. Upgrade to ${tier?.name ?: "Plan"}.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                
                ChainSelector(selected = selectedChain, onSelect = { viewModel.selectChain(it) })
                
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { viewModel.createIntent() }, modifier = Modifier.weight(1f)) {
                        Text("Create secure checkout")
                    }
                    OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) {
                        Text("Not now")
                    }
                }
            }
            
            is PaymentCheckoutState.CreatingIntent -> {
                LoadingBlock(stringResource(R.string.creating_checkout))
            }
            
            is PaymentCheckoutState.AwaitingWalletConfirmation -> {
                val intent = current.intent
                // This branch is the only place the intent details, wallet launch and hash entry
                // appear, so leaving AwaitingWalletConfirmation also drops the typed hash held
                // inside CheckoutDetails.
                CheckoutDetails(
                    intent = intent,
                    onCopyTreasury = { copyToClipboard(context, intent.treasuryAddress) },
                    onOpenWallet = {
                        runCatching { WalletConnectV2.openWallet(context, intent) }
                        viewModel.markWalletOpened()
                    },
                    onVerify = { hash -> viewModel.verify(hash) }
                )
            }
            
            is PaymentCheckoutState.VerifyingOnChain -> {
                LoadingBlock(stringResource(R.string.verifying_payment))
            }
            
            is PaymentCheckoutState.Completed -> {
                Text(stringResource(R.string.payment_verified), color = MaterialTheme.colorScheme.tertiary)
            }
            
            is PaymentCheckoutState.Failed -> {
                Text(current.message, color = MaterialTheme.colorScheme.error)
                // Only retryable failures get a Close button; a non-retryable failure shows just
                // its message, and the screen offers no control of its own to leave it.
                if (current.retryable) {
                    OutlinedButton(onClick = onDismiss) { Text("Close") }
                }
            }
            
            else -> {}
        }
    }
}

// Fires onComplete once when the completed state enters composition.
@Composable
private fun LaunchedEffectComplete(onComplete: () -> Unit) {
    // Keyed on Unit, the block runs once per entry into composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) {
        onComplete()
    }
}

@Composable
private fun ChainSelector(selected: CryptoChain, onSelect: (CryptoChain) -> Unit) {
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
        ),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One chip per enum entry, in declaration order; the highlighted chip is the one equal
            // to the selected chain.
            CryptoChain.entries.forEach { chain ->
                FilterChip(
                    selected = selected == chain,
                    onClick = { onSelect(chain) },
                    label = { Text(chain.name) },
                )
            }
        }
    }
}

@Composable
private fun CheckoutDetails(
    intent: PaymentIntent,
    onCopyTreasury: () -> Unit,
    onOpenWallet: () -> Unit,
    onVerify: (String) -> Unit
) {
    // Local to this composable, so the hash is cleared whenever CheckoutDetails leaves
    // composition, for example while VerifyingOnChain shows its spinner.
    var txHash by remember { mutableStateOf("") }
    
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // take(8) keeps at most the first eight characters, and the ellipsis is appended even
            // when the id is shorter than that.
            Text("Reference: ${intent.intentId.take(8)}…", style = MaterialTheme.typography.labelSmall)
            // The amount is shown in raw atomic units, with no conversion to a decimal token
            // amount.
            Text("Amount (atomic): ${intent.amountAtomic}", style = MaterialTheme.typography.bodyMedium)
            // Only the first 16 characters are displayed; the copy button still places the full
            // address on the clipboard.
            Text("Treasury: ${intent.treasuryAddress.take(16)}…", style = MaterialTheme.typography.bodySmall)
        }
    }
    
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = onOpenWallet, modifier = Modifier.weight(1f)) { Text("Open wallet") }
        OutlinedButton(onClick = onCopyTreasury, modifier = Modifier.weight(1f)) { Text("Copy treasury") }
    }
    
    // An empty field is not marked as an error, so the red outline appears only once the user has
    // typed something the validator rejects.
    val isHashValid = txHash.isEmpty() || TransactionHashValidator.isValid(intent.chain, txHash)
    
    OutlinedTextField(
        value = txHash,
        onValueChange = { txHash = it.trim() },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Transaction hash") },
        isError = !isHashValid,
    )
    
    // Enablement calls the validator directly instead of using isHashValid, so an empty field
    // keeps the button disabled unless the validator itself accepts an empty string.
    Button(
        onClick = { onVerify(txHash) },
        modifier = Modifier.fillMaxWidth(),
        enabled = TransactionHashValidator.isValid(intent.chain, txHash),
    ) {
        Text("I have paid — verify")
    }
}

@Composable
private fun LoadingBlock(message: String) {
    // Centres a spinner above the message; the caller passes an already resolved string.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        CircularProgressIndicator()
        Text(message, style = MaterialTheme.typography.bodySmall)
    }
}

private fun copyToClipboard(context: Context, value: String) {
    // The cast assumes CLIPBOARD_SERVICE returns a ClipboardManager, which it does on Android, and
    // a failed cast would throw.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip is plain text labelled "treasury_address" and holds the untruncated address.
    clipboard.setPrimaryClip(ClipData.newPlainText("treasury_address", value))
}
