package com.zenlevio.longevity.core.payment

import java.util.UUID

/**
 * Idempotency key generator (UUIDv4).
 */
object PaymentIdempotency {
    /**
     * Each call returns a fresh random key, so a retried payment must keep its first key.
     */
    fun newKey(): String = UUID.randomUUID().toString()
}
