/*
 * Collects fixed statements on product positioning, legal frameworks and standards alignment as
 * compile-time text constants. It also gathers them into one list for callers that want all of
 * them together. There is no logic beyond that.
 */
package com.zenlevio.longevity.core.company

object GlobalMedicalStandards {

    /**
     * The pieces joined with + are combined at compile time, so this is still a single constant.
     */
    const val POSITIONING =
        "Health & wellness software. Not a medical device under UK MDR / MHRA. " +
            "Not intended to diagnose, treat, cure, or prevent any disease."

    const val UK_FRAMEWORK =
        "UK GDPR, UK Data Protection Act 2018, ICO Accountability Framework"

    const val QUALITY_ALIGNED =
        "Quality processes informed by ISO 13485 principles where applicable to SaaS wellness (not certified)"

    const val SECURITY_ALIGNED =
        "Security controls informed by ISO/IEC 27001 control families (not ISO-certified)"

    const val SOFTWARE_LIFECYCLE_ALIGNED =
        "Engineering practices informed by IEC 62304 principles for software quality " +
            "(not a medical-device classification claim)"

    const val PRIVACY_ENGINEERING =
        "Privacy-by-design and data minimisation consistent with UK GDPR Arts. 5 and 25"

    const val GLOBAL_MARKET_READINESS =
        "UK-incorporated operator with UK GDPR privacy-by-design; wellness positioning suitable " +
            "for global distribution without MHRA/FDA device claims until a regulated pathway is opened"

    const val CLINICAL_BOUNDARY =
        "Outputs are informational longevity estimates only and must not replace professional care"

    /**
     * The list holds all eight constants, each once, and is built once when the object is first
     * used. Its order differs from the order of declaration: security and lifecycle come before
     * quality, and market readiness comes before privacy engineering.
     */
    val allStatements: List<String> = listOf(
        POSITIONING,
        UK_FRAMEWORK,
        SECURITY_ALIGNED,
        SOFTWARE_LIFECYCLE_ALIGNED,
        QUALITY_ALIGNED,
        GLOBAL_MARKET_READINESS,
        PRIVACY_ENGINEERING,
        CLINICAL_BOUNDARY,
    )
}
