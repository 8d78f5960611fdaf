/*
 * popUpTo configuration that also removes the target route from the stack.
 */
package com.zenlevio.longevity.navigation

import androidx.navigation.PopUpToBuilder

internal val PopUpToInclusive: PopUpToBuilder.() -> Unit = {
    inclusive = true
}
