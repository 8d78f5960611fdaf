/*
 * Passes three flags to OwnerQaContext.refreshGate, in this order: the owner flag, the current
 * unlocked state value, and whether OwnerSecurityManager reports an active owner session.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.runtime.State
import com.zenlevio.longevity.core.owner.OwnerQaContext
import com.zenlevio.longevity.core.security.OwnerSecurityManager

internal fun refreshOwnerGate(
    ownerQaContext: OwnerQaContext,
    isOwner: Boolean,
    ownerSecurityManager: OwnerSecurityManager,
    ownerUnlocked: State<Boolean>,
) {
    ownerQaContext.refreshGate(
        isOwner,
        ownerUnlocked.value,
        ownerSecurityManager.isOwnerSessionActive(),
    )
}
