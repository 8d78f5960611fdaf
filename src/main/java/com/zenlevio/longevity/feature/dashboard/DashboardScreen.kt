package com.zenlevio.longevity.feature.dashboard

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.RestaurantMenu
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenlevio.longevity.R
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
@SuppressLint("UnusedMaterial3ScaffoldPaddingParameter")
fun DashboardScreen(
    onNavigateToChat: () -> Unit,
    onNavigateToPlan: () -> Unit,
    onNavigateToOnboarding: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val sdkImplementation by viewModel.sdkImplementation.collectAsStateWithLifecycle()
    val showSignInDialog by viewModel.showSignInDialog.collectAsStateWithLifecycle()
    // The pending reset confirmation lives only in remember, so a configuration change such as
    // rotation drops it and the user must pick the action again.
    var resetState by remember { mutableStateOf(DashboardResetState()) }
    val snackbarHostState = remember { SnackbarHostState() }

    if (showSignInDialog) {
        SignInRequiredDialog(
            onSignInClick = {
                viewModel.dismissSignInDialog()
                try {
                    viewModel.signInWithGoogle(context)
                } catch (e: Exception) {
                    viewModel.setError(e.message)
                }
            },
            onDismiss = { viewModel.dismissSignInDialog() }
        )
    }

    val navigateToPlanAfterThinking: () -> Unit =
        { viewModel.requestPlanTab(null, onNavigateToPlan) }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                actions = {
                    var showMenu by remember { mutableStateOf(false) }
                    IconButton(onClick = { showMenu = true }) {
                        Icon(
                            Icons.Default.MoreVert,
                            contentDescription = stringResource(R.string.more_options)
                        )
                    }
                    DropdownMenu(
                        expanded = showMenu,
                        onDismissRequest = { showMenu = false }
                    ) {
                        OutlinedButton(
                            onClick = {
                                showMenu = false
                                resetState = DashboardResetState()
                                onNavigateToOnboarding()
                            }
                        ) {
                            Text(stringResource(R.string.view_plans_basic_pro))
                        }
                        HorizontalDivider()
                        OutlinedButton(
                            onClick = {
                                showMenu = false
                                resetState = DashboardResetState(pendingReset = "features")
                            }
                        ) {
                            Text(stringResource(R.string.features_label))
                        }
                        HorizontalDivider()
                        OutlinedButton(
                            onClick = {
                                showMenu = false
                                resetState = DashboardResetState(pendingReset = "full_erase")
                            }
                        ) {
                            Text(stringResource(R.string.erase_data))
                        }
                        HorizontalDivider()
                        if (state.isSignedIn) {
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.signed_in_to_fmt, state.userEmail)) },
                                leadingIcon = { Icon(Icons.Default.CloudDone, contentDescription = null) },
                                onClick = {
                                    showMenu = false
                                    resetState = DashboardResetState(pendingReset = "sign_out")
                                }
                            )
                        } else {
                            // This menu path calls signInWithGoogle without the try/catch used by
                            // the dialog above.
                            Button(
                                onClick = {
                                    showMenu = false
                                    viewModel.signInWithGoogle(context)
                                }
                            ) {
                                Text(stringResource(R.string.sign_in_sync))
                            }
                        }
                    }
                }
            )
        },
        bottomBar = {
            NavigationBar {
                // This screen is always the dashboard, so only this item is marked selected. The
                // other items leave the screen through requestPlanTab, which is given the
                // navigation callback.
                NavigationBarItem(
                    selected = true,
                    onClick = { viewModel.setTab(DashboardTab.DASHBOARD) },
                    icon = { Icon(Icons.Default.Home, contentDescription = null) },
                    label = { Text(stringResource(R.string.tab_dashboard)) }
                )
                // Meals and Workouts pass a null tab, the same as the Plan item, so they do not
                // preselect a plan tab.
                NavigationBarItem(
                    selected = false,
                    onClick = { viewModel.requestPlanTab(null, onNavigateToPlan) },
                    icon = { Icon(Icons.Default.RestaurantMenu, contentDescription = null) },
                    label = { Text(stringResource(R.string.tab_meals)) }
                )
                NavigationBarItem(
                    selected = false,
                    onClick = { viewModel.requestPlanTab(null, onNavigateToPlan) },
                    icon = { Icon(Icons.Default.BarChart, contentDescription = null) },
                    label = { Text(stringResource(R.string.tab_workouts)) }
                )
                NavigationBarItem(
                    selected = false,
                    onClick = navigateToPlanAfterThinking,
                    icon = { Icon(Icons.Default.Assignment, contentDescription = null) },
                    label = { Text(stringResource(R.string.tab_plan)) }
                )
            }
        }
    ) { innerPadding ->
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The error card appears only for a non-null, non-empty error. Dismissing it sets the
            // error back to null.
            if (!state.error.isNullOrEmpty()) {
                item {
                    ElevatedCard(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.elevatedCardColors(
                            containerColor = MaterialTheme.colorScheme.errorContainer
                        )
                    ) {
                        Row(
                            modifier = Modifier.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                Icons.Default.Warning,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.error,
                                modifier = Modifier.size(18.dp)
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                state.error.orEmpty(),
                                color = MaterialTheme.colorScheme.onErrorContainer,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.weight(1f)
                            )
                            TextButton(onClick = { viewModel.setError(null) }) { Text(stringResource(R.string.dismiss)) }
                        }
                    }
                }
            }

            item {
                StreakCard(state = state)
            }

            item {
                TodaysFocusCard(
                    state = state,
                    onStartCoaching = { viewModel.requestPlanTab(null, onNavigateToPlan) },
                    onPrimaryAction = { focusType ->
                        when (focusType) {
                            // With no else branch, every FocusType must be mapped here. NUTRITION
                            // opens the meals tab, and the training-related types open the
                            // workouts tab.
                            FocusType.NUTRITION -> viewModel.requestPlanTab(PlanTab.MEALS, onNavigateToPlan)
                            FocusType.WORKOUT,
                            FocusType.SYSTEM,
                            FocusType.RECOVERY,
                            FocusType.READINESS -> viewModel.requestPlanTab(PlanTab.WORKOUTS, onNavigateToPlan)
                            // These types log water through the no-argument updateWater(), unlike
                            // HydrationCard, which passes an explicit amount in ml.
                            FocusType.HYDRATION,
                            FocusType.RECOVERY_UPDATE -> viewModel.updateWater()
                        }
                    },
                    onLogWeight = { viewModel.requestPlanTab(null, onNavigateToPlan) }
                )
            }

            item {
                NutritionForecastCard(
                    state = state,
                    onGenerateMeal = { viewModel.requestPlanTab(PlanTab.MEALS, onNavigateToPlan) }
                )
            }

            item {
                WorkoutCard(
                    workout = state.workout,
                    isPro = state.isPro,
                    onUpgrade = { viewModel.requestPlanTab(PlanTab.WORKOUTS, onNavigateToPlan) }
                )
            }

            item {
                StepsCard(
                    steps = state.steps,
                    goal = state.stepsGoal,
                    caloriesBurned = state.caloriesBurned,
                    onAddXp = { viewModel.addXp(50) }
                )
            }

            item {
                HydrationCard(
                    waterIntakeMl = state.waterIntakeMl,
                    waterGoalMl = state.waterGoalMl,
                    onAddWater = { viewModel.incrementWater() },
                    onUpdateWater = { ml -> viewModel.updateWater(ml) }
                )
            }

            item {
                MoodEnergyCard(
                    energyLevel = state.energyLevel,
                    todayMood = state.todayMood,
                    moodHistory = state.moodHistory,
                    isPro = state.isPro
                )
            }

            item {
                WellnessScoreCard(
                    score = state.wellnessScore,
                    streakDays = state.streak
                )
            }

            item {
                BodyCompositionCard(
                    inbodyScanResult = state.inbodyScanResult,
                    weightHistory = state.weightHistory,
                    isPro = state.isPro,
                    onAnalyzeScan = { bitmap -> viewModel.analyzeInBodyScan(bitmap) },
                    onLogWeight = { kg -> viewModel.logBodyWeight(kg) },
                    onDeleteLog = { viewModel.deleteBodyLog(it) }
                )
            }

            item {
                AchievementsCard(
                    achievements = state.achievements,
                    streak = state.streak,
                    xp = state.xp,
                    level = state.level
                )
            }

            item {
                AskAiSection(
                    onLaunchChat = { message ->
                        val pendingGoal = parsePendingOnboardingGoal(message, context)
                        viewModel.requestPlanTab(
                            tab = pendingGoal?.let { PlanTab.WORKOUTS },
                            pendingGoal = pendingGoal,
                            onNavigate = onNavigateToPlan
                        )
                    }
                )
            }

            // After either reset runs, and also on dismiss, resetState returns to the default with
            // no pending reset, which closes the confirmation.
            item {
                DisconnectDataSection(
                    resetState = resetState,
                    onSignOut = { viewModel.signOut(context) },
                    onReset = { category ->
                        when (category) {
                            "features" -> viewModel.editFeatures()
                            "full_erase" -> viewModel.fullEraseDatabase()
                        }
                        resetState = DashboardResetState()
                    },
                    onDismiss = { resetState = DashboardResetState() }
                )
            }

            item {
                SdkImplementationSection(
                    sdkImplementation = sdkImplementation
                )
            }
        }
    }
}

private fun parsePendingOnboardingGoal(message: String?, context: Context): String? {
    return pendingOnboardingGoalFromDeepLinkMessage(message, context)
}

internal fun pendingOnboardingGoalFromDeepLinkMessage(
    message: String?,
    context: Context
): String? {
    // A null or blank message returns null, so the chat launch then opens the plan with neither a
    // tab nor a pending goal.
    if (message.isNullOrBlank()) return null
    // Both sides are lowercased with Locale.US so case folding does not change with the device's
    // default locale, as it would under the Turkish dotted and dotless i rules.
    val normalizedMessage = message.lowercase(Locale.US)

    // Entries are tried in declaration order and the first hit wins. Because contains() also
    // accepts a title that is a substring of the message, a message naming two goals resolves to
    // whichever goal is declared first.
    val localizedMatch = OnboardingGoal.entries.firstOrNull { goal ->
        val localizedTitle = context.getString(goal.titleRes).lowercase(Locale.US)
        normalizedMessage == localizedTitle || normalizedMessage.contains(localizedTitle)
    }

    // Any non-blank message yields some goal's title, because fromTitle's result is dereferenced
    // without a null check. The fallback receives the raw message, not the lowercased copy, so its
    // matching rules are its own.
    return localizedMatch?.title ?: OnboardingGoal.fromTitle(message).title
}
