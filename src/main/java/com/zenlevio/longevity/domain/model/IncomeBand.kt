/*
 * Orders income bands from LOW to PREMIUM; ordinal and compareTo follow this declaration order.
 */
package com.zenlevio.longevity.domain.model

enum class IncomeBand {
    LOW,
    MEDIUM,
    HIGH,
    PREMIUM
}
