/*
 * Enumerates the tiers a PaymentIntent can carry; each _YEAR constant is a value distinct from its
 * base tier.
 */
package com.zenlevio.longevity.domain.model

enum class PaymentTier {
    BASIC,
    PRO,
    ELITE,
    AFFILIATE,
    BASIC_YEAR,
    PRO_YEAR,
    ELITE_YEAR
}
