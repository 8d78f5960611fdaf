package com.zenlevio.longevity.core.company

/**
 * Plans shown on the paywall and the partner-code rule. Prices match SubscriptionConfigManager's
 * defaults; yearly plans cost ten months.
 */
object CommercialProgram {

    data class Plan(
        val tierName: String,
        val usdPrice: Int,
        val period: String,
        val highlights: List<String>,
    )

    val BASIC = Plan(
        "Essential", 25, "month",
        listOf("Biological age scan (camera)", "Core protocol cards", "Trend charts"),
    )
    val PRO = Plan(
        "Pro Longevity", 100, "month",
        listOf("Everything in Essential", "Priority analysis queue", "Demographic trend insights"),
    )
    val ELITE = Plan(
        "Clinic / Enterprise", 250, "month",
        listOf("Everything in Pro Longevity", "Research export", "Elite protocols and early access"),
    )
    val BASIC_YEAR = Plan(
        "Essential Annual", 250, "year",
        listOf("Essential for twelve months", "Two months free"),
    )
    val PRO_YEAR = Plan(
        "Pro Longevity Annual", 1000, "year",
        listOf("Pro Longevity for twelve months", "Two months free"),
    )
    val ELITE_YEAR = Plan(
        "Clinic / Enterprise Annual", 2500, "year",
        listOf("Clinic / Enterprise for twelve months", "Two months free"),
    )
    val AFFILIATE = Plan(
        "Affiliate", 1000, "month",
        listOf("All Clinic / Enterprise entitlements", "Discount code tooling"),
    )

    /** Three to sixteen letters followed by the percent: 5, 10, 15 or 20. */
    private val PARTNER_CODE = Regex("^[A-Z]{3,16}(5|10|15|20)$")

    /**
     * The backend applies the same rule: the code is trimmed and upper-cased, and its trailing
     * number is the discount. Anything else, blank included, gives null.
     */
    fun discountPercentOrNull(code: String): Int? {
        val match = PARTNER_CODE.matchEntire(code.trim().uppercase()) ?: return null
        return match.groupValues[1].toInt()
    }
}
