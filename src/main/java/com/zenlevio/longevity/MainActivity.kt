/*
 * Hosts the whole Compose UI behind an app lock: the lock state from appLockManager.isLocked
 * decides whether AppLockGate or LongevityNavHost is shown. While locked, authentication is
 * requested when the lock turns on, on every resume, and on retry, and each attempt writes its
 * outcome into one shared authError state that the gate displays. onStart and onStop report
 * foreground and background changes to the lock manager, and stops caused by configuration changes
 * are ignored.
 */
package com.zenlevio.longevity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenlevio.longevity.core.company.ComplianceConsentStore
import com.zenlevio.longevity.core.company.DataSubjectExportService
import com.zenlevio.longevity.core.locale.LanguageManager
import com.zenlevio.longevity.core.owner.OwnerQaContext
import com.zenlevio.longevity.core.security.AppLockManager
import com.zenlevio.longevity.core.security.OwnerSecurityManager
import com.zenlevio.longevity.core.subscription.SubscriptionManager
import com.zenlevio.longevity.core.subscription.config.SubscriptionConfigManager
import com.zenlevio.longevity.data.purge.DataPurgeService
import com.zenlevio.longevity.navigation.LongevityNavHost
import com.zenlevio.longevity.ui.components.AppLockGate
import com.zenlevio.longevity.ui.theme.AppTheme
import com.bratazo.core.network.NetworkStatusMonitor
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The explicit base class makes Hilt_MainActivity the superclass, and it injects the fields below
 * during super.onCreate, so none of them may be read before that call.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var appLockManager: AppLockManager
    @Inject lateinit var consentStore: ComplianceConsentStore
    @Inject lateinit var dataPurgeService: DataPurgeService
    @Inject lateinit var dataSubjectExportService: DataSubjectExportService
    @Inject lateinit var languageManager: LanguageManager
    @Inject lateinit var networkStatusMonitor: NetworkStatusMonitor
    @Inject lateinit var ownerQaContext: OwnerQaContext
    @Inject lateinit var ownerSecurityManager: OwnerSecurityManager
    @Inject lateinit var subscriptionConfigManager: SubscriptionConfigManager
    @Inject lateinit var subscriptionManager: SubscriptionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored locale is applied before setContent, so the first composition already uses
        // it.
        languageManager.applyStoredLocale()
        enableEdgeToEdge()
        // onStart also calls onAppForegrounded, so a cold start reports foregrounding twice.
        appLockManager.onAppForegrounded()
        setContent {
            AppTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    // Collection pauses while the lifecycle is below STARTED, and the value read
                    // here is what selects the gate or the app content further down.
                    val isLocked by appLockManager.isLocked.collectAsStateWithLifecycle()
                    // Null means the gate shows no error; the resume observer, the LaunchedEffect
                    // and the retry button all clear or set this same state.
                    val authError = remember { mutableStateOf<String?>(null) }
                    val lifecycleOwner = LocalLifecycleOwner.current

                    // The effect is keyed only on lifecycleOwner, so the observer is not
                    // re-registered when the lock changes; reading the delegated isLocked inside
                    // it returns the value current at event time.
                    DisposableEffect(lifecycleOwner) {
                        val observer = LifecycleEventObserver { _, event ->
                            if (event == Lifecycle.Event.ON_RESUME && isLocked) {
                                triggerAuthentication(
                                    lifecycleOwner = lifecycleOwner,
                                    activity = this@MainActivity,
                                    authError = authError,
                                )
                            }
                        }
                        lifecycleOwner.lifecycle.addObserver(observer)
                        onDispose {
                            lifecycleOwner.lifecycle.removeObserver(observer)
                        }
                    }

                    // This reruns whenever isLocked changes, which covers the app locking while
                    // already resumed, when no new ON_RESUME event arrives.
                    LaunchedEffect(isLocked) {
                        if (isLocked) {
                            triggerAuthentication(
                                lifecycleOwner = lifecycleOwner,
                                activity = this@MainActivity,
                                authError = authError,
                            )
                        }
                    }

                    // While locked, LongevityNavHost is not in the composition at all, so none of
                    // its screens can be reached until unlocking.
                    if (isLocked) {
                        // The retry path calls authenticate directly without the resumed check,
                        // since the button can only be tapped on a visible gate.
                        AppLockGate(
                            authError = authError.value,
                            onRetry = {
                                authError.value = null
                                appLockManager.authenticate(
                                    activity = this@MainActivity,
                                    onSuccess = { authError.value = null },
                                    onError = { error -> authError.value = error },
                                )
                            },
                        )
                    } else {
                        LongevityNavHost(
                            subscriptionManager = subscriptionManager,
                            subscriptionConfigManager = subscriptionConfigManager,
                            dataPurgeService = dataPurgeService,
                            networkStatusMonitor = networkStatusMonitor,
                            consentStore = consentStore,
                            dataSubjectExportService = dataSubjectExportService,
                            ownerSecurityManager = ownerSecurityManager,
                            ownerQaContext = ownerQaContext,
                            languageManager = languageManager,
                        )
                    }
                }
            }
        }
    }

    override fun onStop() {
        // During rotation or another recreation isChangingConfigurations is true, so that stop is
        // not reported as going to the background.
        if (!isChangingConfigurations) {
            appLockManager.onAppBackgrounded()
        }
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        appLockManager.onAppForegrounded()
    }

    // Only prompts for unlock while the lifecycle is at least resumed.
    private fun triggerAuthentication(
        lifecycleOwner: LifecycleOwner,
        activity: MainActivity,
        authError: MutableState<String?>,
    ) {
        // If the LaunchedEffect fires while the activity is only STARTED, this call does nothing,
        // and the ON_RESUME observer sends the prompt once the activity resumes.
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            // The old error is cleared first, so the gate does not show a stale message while the
            // new prompt is pending.
            authError.value = null
            activity.appLockManager.authenticate(
                activity = activity,
                onSuccess = { authError.value = null },
                onError = { error -> authError.value = error },
            )
        }
    }
}
