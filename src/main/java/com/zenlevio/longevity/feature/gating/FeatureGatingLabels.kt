/*
 * Holds button labels as prebuilt composable lambdas that take a RowScope, so callers can pass
 * them as Row-scoped content slots. Each is built once, when the object is first accessed, and
 * cast to the raw Function3 form, which adds Composer and Int parameters alongside RowScope. Three
 * labels show fixed English text. The erase label reads a string resource when it is composed, so
 * it can be translated like other resources.
 */
package com.zenlevio.longevity.feature.gating

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.zenlevio.longevity.R

object FeatureGatingLabels {
    internal val startAnalysisLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1927658386,
            false,
            @Composable { _: RowScope ->
                Text("Start Analysis")
            },
        ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The price is written into the literal text, so changing it means editing this string.
     */
    internal val payBasicLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            771725015,
            false,
            @Composable { _: RowScope ->
                Text("Basic $25")
            },
        ) as Function3<RowScope, Composer, Int, Unit>

    internal val payProLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -382902377,
            false,
            @Composable { _: RowScope ->
                Text("Pro $100")
            },
        ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * It is the only label resolved through resources rather than written as a literal.
     */
    internal val eraseDataLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -435700800,
            false,
            @Composable { _: RowScope ->
                Text(stringResource(R.string.erase_data))
            },
        ) as Function3<RowScope, Composer, Int, Unit>
}
