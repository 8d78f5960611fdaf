/*
 * Checks a transaction hash's shape for each chain after trimming surrounding whitespace, so blank
 * or whitespace-only input is always invalid.
 */
package com.zenlevio.longevity.core.payment

import com.zenlevio.longevity.domain.model.CryptoChain

/**
 * Chain-specific transaction hash validation.
 */
object TransactionHashValidator {

    fun isValid(chain: CryptoChain, hash: String): Boolean {
        val trimmed = hash.trim()
        if (trimmed.isEmpty()) return false
        return when (chain) {
            // Accepts a case-insensitive "0x" prefix and at least 66 characters in total, e.g.
            // "0x" followed by 64 digits.
            CryptoChain.BNB -> trimmed.startsWith("0x", ignoreCase = true) && trimmed.length >= 66
            CryptoChain.TRON -> trimmed.length in 40..128 && trimmed.all { it.isLetterOrDigit() }
            CryptoChain.SOL -> trimmed.length in 32..128 && trimmed.all { it.isLetterOrDigit() }
        }
    }
}
