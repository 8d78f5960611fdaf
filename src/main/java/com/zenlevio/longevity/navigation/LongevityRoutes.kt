/*
 * Route strings for each top-level screen; callers navigate with these constants, and the graph
 * registers destinations under the same values, so both sides must match exactly.
 */
package com.zenlevio.longevity.navigation

/**
 * Navigation route definitions for compose navigation.
 */
object LongevityRoutes {
    const val CONSENT = "consent"
    const val HOME = "home"
    const val OWNER_PANEL = "owner/panel"
    const val AUTH_LOGIN = "auth/login"
    const val PATIENT = "patient"
    const val FEATURES = "features"
    const val PAYWALL = "paywall"
    /**
     * The {tier} placeholder is a route argument; payment("PRO") fills it to give "payment/PRO".
     */
    const val PAYMENT = "payment/{tier}"
    const val DEMOGRAPHICS = "demographics"
    const val CAMERA = "camera"
    const val RESULT = "result"
    const val LEGAL_PRIVACY = "legal/privacy"
    const val LEGAL_TERMS = "legal/terms"
    const val LEGAL_ACCURACY = "legal/accuracy"
    const val LEGAL_OPEN_SOURCE = "legal/open-source"

    fun payment(tier: String) = "payment/$tier"
}
