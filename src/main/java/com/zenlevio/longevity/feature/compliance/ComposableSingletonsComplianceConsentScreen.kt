package com.zenlevio.longevity.feature.compliance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$ComplianceConsentScreenKt` {
    @JvmField
    val lambda1: @Composable (RowScope.() -> Unit) = { Text("Privacy") }

    @JvmField
    val lambda2: @Composable (RowScope.() -> Unit) = { Text("Terms") }

    @JvmField
    val lambda3: @Composable (RowScope.() -> Unit) = { Text("Accuracy & standards") }

    @JvmField
    val lambda4: @Composable (RowScope.() -> Unit) = { Text("Contact controller / DPO") }

    @JvmField
    val lambda5: @Composable (RowScope.() -> Unit) = { Text("Agree and continue") }
}
