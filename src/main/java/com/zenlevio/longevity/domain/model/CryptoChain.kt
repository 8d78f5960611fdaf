/*
 * Lists the chains a PaymentIntent can name; declaration order fixes each constant's ordinal.
 */
package com.zenlevio.longevity.domain.model

enum class CryptoChain {
    TRON,
    SOL,
    BNB
}
