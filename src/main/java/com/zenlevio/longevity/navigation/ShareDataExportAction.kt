/*
 * A no-argument callback that asks DataSubjectExportService to share the data export, passing the
 * held Context.
 */
package com.zenlevio.longevity.navigation

import android.content.Context
import com.zenlevio.longevity.core.company.DataSubjectExportService

internal class ShareDataExportAction(
    private val dataSubjectExportService: DataSubjectExportService,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        dataSubjectExportService.shareExport(context)
    }
}
