package com.zenlevio.longevity.presentation.scan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zenlevio.longevity.domain.model.BiometricMetadata
import com.zenlevio.longevity.domain.model.DemographicProfile
import com.zenlevio.longevity.domain.usecase.AnalysisUseCase

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ScanFlowViewModel @Inject constructor(
    private val analysisUseCase: AnalysisUseCase,
) : ViewModel() {

    private val _ui = MutableStateFlow(ScanUiState())
    val uiState: StateFlow<ScanUiState> = _ui.asStateFlow()

    private val _state = MutableStateFlow<ScanFlowState>(ScanFlowState.AwaitingDemographics)
    val state: StateFlow<ScanFlowState> = _state.asStateFlow()

    private var demographics: DemographicProfile? = null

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
     * Guidance is still applied in Error, Initial, Scanning and Guiding, so camera callbacks can
     * move an errored screen back to Scanning or Guiding.
     */
    fun onGuidance(tip: String, readyPct: Int, meta: BiometricMetadata?) {
        // Guidance is ignored once analysis has started or finished.
        if (_ui.value.phase == ScanPhase.Analysing || _ui.value.phase == ScanPhase.Success) return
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

    fun submitBiometricMetadata(metadata: BiometricMetadata) {
        val profile = demographics ?: run {
            _ui.update { it.copy(phase = ScanPhase.Error, error = "Demographics required.") }
            _state.value = ScanFlowState.Error("Demographics required before analysis.")
            return
        }
        // A second submit during analysis is dropped. The demographics check runs first, so a
        // missing profile still reports an error.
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
        _state.value = ScanFlowState.Analysing
        viewModelScope.launch {
            // Every failure shows the same fixed message; the cause is not surfaced.
            analysisUseCase.execute(profile, metadata).fold(
                onSuccess = { result ->
                    _ui.update {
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
        demographics = null
        _ui.value = ScanUiState()
        _state.value = ScanFlowState.AwaitingDemographics
    }
}
