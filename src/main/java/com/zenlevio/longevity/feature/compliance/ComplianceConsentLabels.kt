package com.zenlevio.longevity.feature.compliance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComplianceConsentLabels {
    @JvmField
    val privacyLabel: @Composable (RowScope.() -> Unit) = { Text("Privacy") }

    @JvmField
    val termsLabel: @Composable (RowScope.() -> Unit) = { Text("Terms") }

    @JvmField
    val accuracyLabel: @Composable (RowScope.() -> Unit) = { Text("Accuracy & standards") }

    @JvmField
    val contactControllerLabel: @Composable (RowScope.() -> Unit) = { Text("Contact controller / DPO") }

    @JvmField
    val agreeLabel: @Composable (RowScope.() -> Unit) = { Text("Agree and continue") }
}
