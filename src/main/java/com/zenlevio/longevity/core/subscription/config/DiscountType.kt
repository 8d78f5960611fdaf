/*
 * The kinds of discount a DiscountConfig can carry in its type field.
 */
package com.zenlevio.longevity.core.subscription.config

enum class DiscountType {
    PERCENTAGE, FIXED_AMOUNT, FREE_TRIAL_DAYS
}
