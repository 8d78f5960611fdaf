/*
 * Maps a payment intent's chain to a wallet link wrapped in an ACTION_VIEW intent flagged
 * NEW_TASK. TRON and BNB get Trust Wallet send links carrying the treasury address and atomic
 * amount. canOpenWallet rebuilds the same intent to check whether an installed app can handle it.
 */
package com.zenlevio.longevity.core.payment

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.zenlevio.longevity.domain.model.CryptoChain
import com.zenlevio.longevity.domain.model.PaymentIntent

/**
 * Builds Android intents to open Trust Wallet or Phantom, pre-filling the
 * treasury address and amount where the wallet link supports it.
 */
object WalletDeepLinkBuilder {

    fun buildWalletIntent(intent: PaymentIntent): Intent {
        val uri = when (intent.chain) {
            CryptoChain.TRON -> Uri.parse(
                "https://link.trustwallet.com/send?coin=195&address=${intent.treasuryAddress}&amount=${intent.amountAtomic}",
            )
            // The SOL link opens a fixed page in Phantom and carries neither the treasury address
            // nor the amount.
            CryptoChain.SOL -> Uri.parse(
                "https://phantom.app/ul/v1/browse?url=${Uri.encode("https://www.app-vendor.example")}",
            )
            CryptoChain.BNB -> Uri.parse(
                "https://link.trustwallet.com/send?coin=20000714&address=${intent.treasuryAddress}&amount=${intent.amountAtomic}",
            )
        }
        return Intent(Intent.ACTION_VIEW, uri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Builds a new intent on each call, so the answer depends only on the chain's link and the
     * installed apps.
     */
    fun canOpenWallet(packageManager: PackageManager, intent: PaymentIntent): Boolean =
        buildWalletIntent(intent).resolveActivity(packageManager) != null
}
