/*
 * Names the workflows in the owner QA catalog, each with its display title.
 */
package com.zenlevio.longevity.core.owner

enum class OwnerQaWorkflow(val title: String) {
    BIOMARKER_ANALYSIS("Biomarker Analysis"),
    CLINICAL_TELEMETRY("Clinical Telemetry"),
    LONGEVITY_PROTOCOLS("Longevity Protocols"),
}
