/*
 * Drives a face scan from demographic entry through live guidance to an age analysis, then draws
 * the guidance overlay and the results from one shared UI state. ScanFlowViewModel keeps two flows
 * in step: uiState carries every field the composables draw, and state carries the coarse stage of
 * the flow plus any final result or error message. Callers submit demographics first, feed
 * guidance frames while scanning, and then submit metadata, which launches the use case on
 * viewModelScope. reset returns both flows to their start. ResultsScreen and ScanGuidanceHud only
 * read a ScanUiState and hold no state of their own beyond remembered animations.
 */
package com.zenlevio.longevity.presentation.scan

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenlevio.longevity.R
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zenlevio.longevity.domain.model.BiometricMetadata
import com.zenlevio.longevity.domain.model.DemographicProfile
import com.zenlevio.longevity.domain.usecase.AnalysisUseCase

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ScanFlowViewModel @Inject constructor(
    private val analysisUseCase: AnalysisUseCase,
) : ViewModel() {

    /**
     * Fine-grained screen state; each public method rewrites it with copy, so fields it does not
     * name carry over unchanged.
     */
    private val _ui = MutableStateFlow(ScanUiState())
    val uiState: StateFlow<ScanUiState> = _ui.asStateFlow()

    /**
     * Coarse stage of the flow; submitBiometricMetadata reads it to refuse a second launch while
     * one is Analysing.
     */
    private val _state = MutableStateFlow<ScanFlowState>(ScanFlowState.AwaitingDemographics)
    val state: StateFlow<ScanFlowState> = _state.asStateFlow()

    /**
     * Held from submitDemographics until submitBiometricMetadata; while it is null, analysis
     * cannot start and the flow moves to the Error stage instead.
     */
    private var demographics: DemographicProfile? = null
    /**
     * Kept only so reset can cancel an analysis that is still running.
     */
    private var analysisJob: Job? = null

    /**
     * Stores the profile and moves straight to scanning; the age shown before any result arrives
     * is clamped, so 95 becomes 90 and 12 becomes 18.
     */
    fun submitDemographics(profile: DemographicProfile) {
        demographics = profile
        _ui.update {
            it.copy(
                phase = ScanPhase.Scanning,
                chronologicalAge = profile.chronologicalAgeYears.coerceIn(18, 90),
            )
        }
        _state.value = ScanFlowState.ReadyForCapture
    }

    /**
     * Applies one guidance frame. Metric fields keep their previous values when meta is null, and
     * fidelity mirrors captureQuality until a result replaces it with the result's confidence. An
     * Error phase is not skipped here, so a frame that arrives after a failure moves the phase
     * back to Scanning or Guiding.
     */
    fun onGuidance(tip: String, readyPct: Int, meta: BiometricMetadata?) {
        // Guidance is ignored once analysis has started or finished.
        if (_ui.value.phase == ScanPhase.Analysing || _ui.value.phase == ScanPhase.Success) return
        // Guiding needs both metadata and a non-blank tip, and a blank tip falls back to the
        // hold-still text. ringReady needs readyPct of at least 55 and quality of at least 0.55,
        // with null meta counted as 0: readyPct 60 with quality 0.6 gives true, while quality 0.5
        // gives false.
        _ui.update {
            it.copy(
                phase = if (meta != null && tip.isNotBlank()) ScanPhase.Guiding else ScanPhase.Scanning,
                tip = tip.ifBlank { "Hold still — reading" },
                readyPct = readyPct.coerceIn(0, 100),
                symmetry = meta?.symmetryScore ?: it.symmetry,
                captureQuality = meta?.captureQuality ?: it.captureQuality,
                fidelity = meta?.captureQuality ?: it.fidelity,
                ringReady = readyPct >= 55 && (meta?.captureQuality ?: 0f) >= 0.55f,
            )
        }
    }

    /**
     * Starts analysis from the stored profile and this final metadata, and writes the metadata
     * into the UI state so the results screen has symmetry and quality values to animate.
     */
    fun submitBiometricMetadata(metadata: BiometricMetadata) {
        // Without demographics, both flows go to Error and nothing is launched.
        val profile = demographics ?: run {
            _ui.update { it.copy(phase = ScanPhase.Error, error = "Demographics required.") }
            _state.value = ScanFlowState.Error("Demographics required before analysis.")
            return
        }
        // Only the Analysing stage blocks a repeat; after Complete or Error, a new call launches
        // another analysis and replaces analysisJob.
        if (_state.value is ScanFlowState.Analysing) return
        _ui.update {
            it.copy(
                phase = ScanPhase.Analysing,
                tip = "Computing biological age…",
                symmetry = metadata.symmetryScore,
                captureQuality = metadata.captureQuality,
                fidelity = metadata.captureQuality,
            )
        }
        // Set before launching, so a call that arrives while the coroutine runs hits the guard
        // above.
        _state.value = ScanFlowState.Analysing
        analysisJob = viewModelScope.launch {
            // The use case's outcome is folded into exactly one branch: success stores the result
            // and moves to Complete, while any failure shows a fixed message rather than the
            // failure's own details.
            analysisUseCase.execute(profile, metadata).fold(
                onSuccess = { result ->
                    _ui.update {
                        // chronologicalAge is overwritten with the result's value, which replaces
                        // the clamped entry age.
                        it.copy(
                            phase = ScanPhase.Success,
                            tip = "Scan complete",
                            fidelity = result.confidence,
                            chronologicalAge = result.chronologicalAgeYears,
                            result = result,
                        )
                    }
                    _state.value = ScanFlowState.Complete(result)
                },
                onFailure = {
                    val msg = "Analysis failed securely. No personal data was exposed."
                    _ui.update { s -> s.copy(phase = ScanPhase.Error, error = msg) }
                    _state.value = ScanFlowState.Error(msg)
                },
            )
        }
    }

    fun reset() {
        // A running analysis is cancelled, so its late result cannot overwrite the fresh state.
        analysisJob?.cancel()
        // Cleared so that metadata submitted after a reset fails with the demographics error until
        // a new profile is given.
        demographics = null
        _ui.value = ScanUiState()
        _state.value = ScanFlowState.AwaitingDemographics
    }
}


/**
 * Draws the outcome from the UI state, with fallbacks when result is null: biological age 0,
 * chronological age from the state, delta as chronological minus biological, and confidence from
 * fidelity.
 */
@Composable
fun ResultsScreen(state: ScanUiState, modifier: Modifier = Modifier) {
    val result = state.result
    val biologicalAge = result?.biologicalAge ?: 0
    val chronoAge = result?.chronologicalAgeYears ?: state.chronologicalAge
    // With a result, its own delta is used as given. The sign picks the message below: -3 shows
    // the older text with 3 in red, while 0 or more shows the younger text in green.
    val ageDelta = result?.longevityDeltaYears ?: (chronoAge - biologicalAge)
    val confidence = result?.confidence ?: state.fidelity

    // Remembered so that recompositions keep each animated position; each value starts at 0 and
    // counts up to its target.
    val animatedBio = remember { Animatable(0f) }
    val animatedFidelity = remember { Animatable(0f) }
    val animatedSymmetry = remember { Animatable(0f) }
    val animatedQuality = remember { Animatable(0f) }

    // Each effect is keyed on phase, so it restarts whenever the phase changes and animates only
    // on Success. Delays of 0, 200, 300 and 400 ms stagger age, fidelity, symmetry and quality.
    LaunchedEffect(state.phase) {
        if (state.phase == ScanPhase.Success) {
            animatedBio.animateTo(biologicalAge.toFloat(), tween(1000, easing = FastOutSlowInEasing))
        }
    }
    LaunchedEffect(state.phase) {
        if (state.phase == ScanPhase.Success) {
            animatedFidelity.animateTo(confidence, tween(800, delayMillis = 200, easing = FastOutSlowInEasing))
        }
    }
    LaunchedEffect(state.phase) {
        if (state.phase == ScanPhase.Success) {
            animatedSymmetry.animateTo(state.symmetry, tween(800, delayMillis = 300, easing = FastOutSlowInEasing))
        }
    }
    LaunchedEffect(state.phase) {
        if (state.phase == ScanPhase.Success) {
            animatedQuality.animateTo(state.captureQuality, tween(800, delayMillis = 400, easing = FastOutSlowInEasing))
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0A0A0A))
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = stringResource(R.string.biometric_analysis_complete),
            color = Color(0xFF00E676),
            style = MaterialTheme.typography.labelLarge,
            letterSpacing = 2.sp
        )
        Spacer(Modifier.height(36.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            AgeCol(stringResource(R.string.chronological_label), chronoAge.toString(), Color.White)
            Box(Modifier.size(1.dp, 60.dp).background(Color.DarkGray))
            // A biological age of 0 or less, as when no result exists, shows dashes instead of the
            // animated number.
            AgeCol(
                stringResource(R.string.biological_age_label),
                if (biologicalAge > 0) animatedBio.value.toInt().toString() else "--",
                Color(0xFF40C4FF)
            )
        }
        Spacer(Modifier.height(12.dp))
        Text(
            text = stringResource(R.string.medical_disclaimer_short),
            color = Color.Gray,
            style = MaterialTheme.typography.bodySmall,
            lineHeight = 18.sp
        )

        Spacer(Modifier.height(12.dp))
        val ageText = if (ageDelta >= 0)
            stringResource(R.string.younger_biologically, ageDelta.toString())
        else
            stringResource(R.string.older_biologically, (-ageDelta).toString())
        Text(
            ageText,
            color = if (ageDelta >= 0) Color(0xFF00E676) else Color(0xFFFF5252),
            fontWeight = FontWeight.Bold,
            fontSize = 13.sp
        )

        Spacer(Modifier.height(28.dp))
        MetricBar(stringResource(R.string.fidelity_label), animatedFidelity.value)
        Spacer(Modifier.height(10.dp))
        MetricBar(stringResource(R.string.symmetry_label), animatedSymmetry.value)
        Spacer(Modifier.height(10.dp))
        MetricBar(stringResource(R.string.capture_quality_label), animatedQuality.value)

        Spacer(Modifier.height(28.dp))
        Box(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF1A1A1A))
                .border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
                .padding(20.dp)
        ) {
            Column {
                Text(stringResource(R.string.longevity_projection_title), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                // Projected life expectancy is truncated to whole years; with no result or no
                // projection, the dashes are passed into the string instead.
                Text(
                    stringResource(R.string.wellness_estimate, result?.projectedLifeExpectancyYears?.toInt()?.toString() ?: "--"),
                    color = Color.Gray,
                    fontSize = 13.sp,
                    lineHeight = 20.sp
                )
                Spacer(Modifier.height(12.dp))
                Text("Controller: Northwind Labs", color = Color.Gray.copy(alpha = 0.5f), style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

@Composable
private fun AgeCol(label: String, value: String, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = Color.Gray, fontSize = 10.sp)
        Text(value, style = MaterialTheme.typography.displaySmall, fontWeight = FontWeight.Bold, color = color)
        Text(stringResource(R.string.years_unit), color = Color.Gray, fontSize = 10.sp)
    }
}

/**
 * Clamps the value to 0..1 for both the percent text and the bar, so 0.874 reads 87% and 1.3 reads
 * 100%.
 */
@Composable
private fun MetricBar(label: String, value: Float) {
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, color = Color.Gray, fontSize = 11.sp)
            Text("${(value.coerceIn(0f, 1f) * 100).toInt()}%", color = Color.White, fontSize = 11.sp)
        }
        Spacer(Modifier.height(6.dp))
        LinearProgressIndicator(
            progress = { value.coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth().height(4.dp),
            color = Color(0xFF40C4FF),
            trackColor = Color.DarkGray
        )
    }
}

/** Scan guidance overlay: tip, readiness progress and live capture metrics. */
@Composable
fun ScanGuidanceHud(state: ScanUiState, modifier: Modifier = Modifier) {
    Column(
        modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The tip and the bar turn green together when ringReady is true, the flag that needs both
        // the readiness and quality thresholds.
        Text(
            state.tip,
            color = if (state.ringReady) Color(0xFF2ECC71) else Color.White,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(8.dp))
        // readyPct is only ever set through onGuidance, which clamps it to 0..100, so dividing by
        // 100 gives the bar a 0..1 progress.
        LinearProgressIndicator(
            progress = { state.readyPct / 100f },
            modifier = Modifier.fillMaxWidth(0.7f).height(3.dp),
            color = if (state.ringReady) Color(0xFF2ECC71) else Color(0xFFE74C3C),
            trackColor = Color.DarkGray
        )
        Spacer(Modifier.height(6.dp))
        // Metrics are shown unclamped as truncated whole percents, so a quality of 0.629 reads Q
        // 62%.
        Text(
            "Q ${(state.captureQuality * 100).toInt()}% · " +
                "Sym ${(state.symmetry * 100).toInt()}% · " +
                "Fid ${(state.fidelity * 100).toInt()}%",
            color = Color.LightGray,
            fontSize = 11.sp
        )
    }
}
