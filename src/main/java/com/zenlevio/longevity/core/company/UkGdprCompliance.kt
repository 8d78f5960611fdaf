/*
 * Holds the fixed UK GDPR transparency texts as compile-time string constants: lawful basis,
 * contact, subject rights, transfers, retention, complaints and registration status. There is no
 * logic.
 */
package com.zenlevio.longevity.core.company

/**
 * UK GDPR transparency statements.
 */
object UkGdprCompliance {

    const val LAWFUL_BASIS = "UK GDPR Art. 6(1)(a) consent and Art. 6(1)(f) legitimate interests; special-category health-adjacent analytics under Art. 9(2)(a) explicit consent"
    /**
     * This is the same mailbox that LegalLinks.openControllerEmail addresses.
     */
    const val DPO_CONTACT = "info@northwind-health.example"
    const val SUBJECT_RIGHTS = "Access, rectification, erasure, restriction, portability, and objection — contact controller"
    const val CROSS_BORDER_TRANSFER = "No raw biometric imagery or audio transferred; pseudonymous demographic and payment metadata may leave the UK"
    const val RETENTION_POLICY = "Minimal retention; local encrypted cache; user-initiated erasure (Art. 17) supported"
    const val COMPLAINTS_AUTHORITY = "You may complain to the UK Information Commissioner's Office when applicable"
    const val ICO_TRANSPARENCY = "ICO registration is under processing for commercial deployment (UK GDPR transparency notice — Northwind Health / NORTHWIND HEALTH LIMITED)"
}
