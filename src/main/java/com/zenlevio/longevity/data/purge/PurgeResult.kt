package com.zenlevio.longevity.data.purge

/** purge 절차 결과. */
data class PurgeResult(
    val success: Boolean,
    val remoteWipeSucceeded: Boolean,
    val localWipeSucceeded: Boolean,
    val identityRotated: Boolean,
    val failedPhase: PurgePhase?,
)
