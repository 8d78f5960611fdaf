/*
 * Opens the owner panel from a no-argument callback, gated by an owner challenge. If the unlocked
 * state already reads true, it navigates straight away. Otherwise OwnerSecurityManager challenges
 * the owner through the host activity. On success, the owner is marked unlocked on AuthViewModel
 * before navigating. On failure, the message goes into the shared banner state.
 */
package com.zenlevio.longevity.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import com.zenlevio.longevity.core.security.OwnerSecurityManager
import com.zenlevio.longevity.presentation.auth.AuthViewModel

internal class OwnerPanelAction(
    private val navController: NavHostController,
    private val activity: FragmentActivity?,
    private val ownerSecurityManager: OwnerSecurityManager,
    private val isOwnerUnlocked: State<Boolean>,
    private val authViewModel: AuthViewModel,
    private val bannerMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        if (isOwnerUnlocked.value) {
            navController.navigate(LongevityRoutes.OWNER_PANEL)
        } else {
            // With no host activity the challenge cannot be shown, so the invocation does nothing:
            // no navigation and no banner.
            val host = activity ?: return
            ownerSecurityManager.challengeOwner(
                host,
                {
                    authViewModel.setOwnerUnlocked(true)
                    navController.navigate(LongevityRoutes.OWNER_PANEL)
                },
                { message: String ->
                    bannerMessage.value = message
                },
            )
        }
    }
}
