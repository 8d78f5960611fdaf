/*
 * Builds a WalletConnect v2 pairing URI for a payment intent and opens it through a chain-specific
 * wallet link. Each buildSessionUri call creates fresh key material, so every connect intent
 * carries a new pairing topic; openWallet falls back to WalletDeepLinkBuilder when no app handles
 * the link.
 */
package com.zenlevio.longevity.core.payment

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.zenlevio.longevity.domain.model.CryptoChain
import com.zenlevio.longevity.domain.model.PaymentIntent

import java.security.MessageDigest
import java.security.SecureRandom

/**
 * WalletConnect v2 session URI builder.
 *
 * Provides the `wc:` URI and deep-link intent for Trust Wallet / Phantom wallet connect.
 */
object WalletConnectV2 {

    fun buildSessionUri(intent: PaymentIntent): String {
        // A random 32-byte symmetric key; the pairing topic is its SHA-256 hash. Both are 64 hex characters.
        val symKey = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val topic = hex(MessageDigest.getInstance("SHA-256").digest(symKey))
        // The requested signing methods follow the chain: eth_ methods for BNB, solana_ methods
        // for SOL, and a single tron_ method for TRON.
        val methods = when (intent.chain) {
            CryptoChain.BNB -> "eth_sendTransaction,personal_sign"
            CryptoChain.SOL -> "solana_signTransaction,solana_signMessage"
            CryptoChain.TRON -> "tron_signTransaction"
        }
        return "wc:$topic@2?relay-protocol=irn&symKey=${hex(symKey)}" +
            "&projectId=WALLETCONNECT_PROJECT_ID" +
            "&methods=$methods&treasury=${intent.treasuryAddress}&amount=${intent.amountAtomic}"
    }

    fun buildConnectIntent(intent: PaymentIntent): Intent {
        val wc = Uri.parse(buildSessionUri(intent))
        // BNB and TRON both use the Trust Wallet wc link and SOL uses Phantom's browse link; the
        // whole wc URI is percent-encoded so its own ? and & stay inside one query parameter.
        val deepLink = when (intent.chain) {
            CryptoChain.BNB -> Uri.parse("https://link.trustwallet.com/wc?uri=${Uri.encode(wc.toString())}")
            CryptoChain.SOL -> Uri.parse("https://phantom.app/ul/v1/browse?url=${Uri.encode(wc.toString())}")
            CryptoChain.TRON -> Uri.parse("https://link.trustwallet.com/wc?uri=${Uri.encode(wc.toString())}")
        }
        return Intent(Intent.ACTION_VIEW, deepLink).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Returns true when the WalletConnect link was launched, and false when the fallback link was
     * launched instead.
     */
    fun openWallet(context: Context, intent: PaymentIntent): Boolean {
        val connectIntent = buildConnectIntent(intent)
        return if (connectIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(connectIntent)
            true
        } else {
            context.startActivity(WalletDeepLinkBuilder.buildWalletIntent(intent))
            false
        }
    }

    /**
     * Each byte becomes two lowercase hex digits and negative bytes format as unsigned, e.g. -1
     * gives "ff", so 32 bytes give 64 characters.
     */
    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
