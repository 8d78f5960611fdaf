/*
 * popUpTo configuration that leaves the target route itself on the stack.
 */
package com.zenlevio.longevity.navigation

import androidx.navigation.PopUpToBuilder

internal val PopUpToExclusive: PopUpToBuilder.() -> Unit = {
    inclusive = false
}
