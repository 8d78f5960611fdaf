package com.zenlevio.longevity.feature.owner

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds each composable lambda once as a shared instance, so callers reuse one object instead of
 * allocating a new lambda on every recomposition.
 */
object `ComposableSingletons$OwnerPanelScreenKt` {
    /**
     * The first argument is the group key for this lambda; changing it changes its identity and
     * drops remembered state in that slot. False marks it as untracked for invalidation.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(1221370818, false, OwnerPanelScreen1.INSTANCE)

    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-792294348, false, OwnerPanelScreen5.INSTANCE)

    internal val lambda_3: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(320316043, false, OwnerPanelScreen6.INSTANCE)

    internal val lambda_4: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-814742851, false, OwnerPanelScreen7.INSTANCE)

    internal val lambda_5: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-935910267, false, OwnerPanelScreen8.INSTANCE)

    internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(-1968742461, false, OwnerPanelScreen9.INSTANCE)

    internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(1392611421, false, OwnerPanelScreen10.INSTANCE)

    internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(318067718, false, OwnerPanelScreen11.INSTANCE)

    internal val lambda_9: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1841235333, false, OwnerPanelScreen12.INSTANCE)

    /**
     * The numeric suffixes do not follow the OwnerPanelScreen class numbering.
     */
    internal val lambda_10: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-2043121597, false, OwnerPanelScreen2.INSTANCE)

    internal val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(-728777058, false, OwnerPanelScreen3.INSTANCE)

    internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(1060651970, false, OwnerPanelScreen4.INSTANCE)
}
