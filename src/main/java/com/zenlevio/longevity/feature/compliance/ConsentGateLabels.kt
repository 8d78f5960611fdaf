/*
 * Holds four fixed composable lambdas that each show one string resource as Text, typed to fit a
 * RowScope content slot such as Material3 Button's.
 */
package com.zenlevio.longevity.feature.compliance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zenlevio.longevity.R

object ConsentGateLabels {
    /**
     * JvmField makes this a plain static field for Java callers. The string resource is looked up
     * on each composition, so the text follows the current configuration.
     */
    @JvmField
    val privacyLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(id = R.string.privacy_label)) }

    @JvmField
    val termsLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(id = R.string.terms_label)) }

    @JvmField
    val accuracyLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(id = R.string.accuracy_label)) }

    @JvmField
    val continueLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(id = R.string.continue_label)) }
}
