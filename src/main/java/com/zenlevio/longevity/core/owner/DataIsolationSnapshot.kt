/*
 * Holds the boolean results of the data-isolation checks made by OwnerQaContext.
 */
package com.zenlevio.longevity.core.owner

data class DataIsolationSnapshot(
    val anonymousSessionIdPresent: Boolean,
    val medicalDisclaimerAccepted: Boolean,
    val ownerPrivilegeScoped: Boolean,
    val patientSyncSeparable: Boolean,
    val allChecksPass: Boolean,
)
