/*
 * Checks the scan flow view model's states and UI, AnalysisUseCase's blend of the on-device
 * estimate with a remote baseline, and OnDeviceBioPipeline's clamps and quality gate. Baselines
 * answers only the baseline lookup and counts lookups, and meta is the biometric sample the tests
 * share. The flow test swaps the Main dispatcher for an unconfined one so view-model work runs at
 * once, and it restores Main in finally.
 */
package com.zenlevio.longevity.rules

import com.zenlevio.longevity.core.biometric.OnDeviceBioPipeline
import com.zenlevio.longevity.domain.model.AnalysisResult
import com.zenlevio.longevity.domain.model.AnonymizedAnalysisRequest
import com.zenlevio.longevity.domain.model.BiometricMetadata
import com.zenlevio.longevity.domain.model.DemographicProfile
import com.zenlevio.longevity.domain.model.IncomeBand
import com.zenlevio.longevity.domain.repository.AnalysisRepository
import com.zenlevio.longevity.domain.usecase.AnalysisUseCase
import com.zenlevio.longevity.presentation.scan.ScanFlowState
import com.zenlevio.longevity.presentation.scan.ScanFlowViewModel
import com.zenlevio.longevity.presentation.scan.ScanPhase
import com.zenlevio.longevity.presentation.scan.ScanUiState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Answers only the baseline lookup, as [answer] says. */
private class Baselines(private val answer: suspend () -> Result<Float>) : AnalysisRepository {
    var lookups = 0
    /**
     * The count goes up only after answer returns, so a throwing answer is not counted.
     */
    override suspend fun fetchLocalizedBaseline(profile: DemographicProfile): Result<Float> = answer().also { lookups++ }
    override suspend fun analyze(request: AnonymizedAnalysisRequest): Result<AnalysisResult> = TODO()
    override suspend fun purgeUserRecords(anonymousUserId: String, purgeCredential: String): Result<Unit> = TODO()
}

private fun profile(household: Int = 1, age: Int = 40) = DemographicProfile("GB", IncomeBand.MEDIUM, household, false, age)

/** Scan-flow states, the analysis arithmetic and the on-device estimate and gate. */
@RunWith(RobolectricTestRunner::class)
class ScanAnalysisTest {
    // Its captureQuality of 0.875 is the confidence that the expected results below carry.
    private val meta = BiometricMetadata(46, averageConfidence = 0.25f, symmetryScore = 0.5f, captureQuality = 0.875f, deviceModelHash = "t")

    @Test
    fun scanFlowStates() {
        // Unconfined Main runs launched coroutines eagerly, so state can be asserted right after
        // each call. resetMain keeps the swap from leaking into other tests.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        try {
            val baseline = CompletableDeferred<Result<Float>>()
            val repo = Baselines { baseline.await() }
            val model = ScanFlowViewModel(AnalysisUseCase(repo) { "anon" })

            model.submitBiometricMetadata(meta) // no demographics
            assertEquals(ScanFlowState.Error("Demographics required before analysis."), model.state.value)
            // The UI is expected to cap readiness at 100 and show a default tip for an empty one,
            // and it keeps a shorter error text than the flow state.
            model.onGuidance("", 140, null) // still applied after an error
            assertEquals(ScanUiState(ScanPhase.Scanning, "Hold still — reading", 100, error = "Demographics required."), model.uiState.value)
            // With metadata present at readiness 60, the phase turns to Guiding and the ring is
            // ready.
            model.onGuidance("Move closer", 60, meta)
            assertEquals(ScanPhase.Guiding, model.uiState.value.phase)
            assertTrue(model.uiState.value.ringReady)

            // An age of 95 is shown clamped to 90.
            model.submitDemographics(profile(age = 95))
            assertEquals(ScanFlowState.ReadyForCapture, model.state.value)
            assertEquals(90, model.uiState.value.chronologicalAge)
            // The first submit starts the analysis and waits on the unfinished baseline. The
            // second submit and the guidance call must not change anything, so readiness and
            // symmetry come from the first call.
            model.submitBiometricMetadata(meta)
            model.submitBiometricMetadata(meta.copy(symmetryScore = 0.1f)) // dropped while analysing
            model.onGuidance("Move closer", 10, null) // ignored while analysing
            assertEquals(ScanFlowState.Analysing, model.state.value)
            val ui = model.uiState.value
            assertEquals(listOf(ScanPhase.Analysing, "Computing biological age…", 60, 0.5f), listOf(ui.phase, ui.tip, ui.readyPct, ui.symmetry))

            baseline.complete(Result.success(80f))
            // This waits up to 5 s for the flow to reach Complete after the baseline resolves.
            runBlocking { withTimeout(5_000) { model.state.first { it is ScanFlowState.Complete } } }
            model.onGuidance("Move closer", 10, null) // ignored after success
            assertEquals(ScanPhase.Success, model.uiState.value.phase)
            assertEquals("Scan complete", model.uiState.value.tip)
            // One lookup shows that the dropped second submit made no call.
            assertEquals(1, repo.lookups)

            // Reset returns both the UI and the flow state to their defaults.
            model.reset()
            assertEquals(ScanUiState(), model.uiState.value)
            assertEquals(ScanFlowState.AwaitingDemographics, model.state.value)
        } finally {
            Dispatchers.resetMain()
        }
    }

    @Test
    fun analysisBlendsTheBaselineWithTheHouseholdFactorAndRounds() {
        fun projected(household: Int, answer: suspend () -> Result<Float>) =
            runBlocking { AnalysisUseCase(Baselines(answer)) { "anon" }.execute(profile(household), meta) }.getOrThrow()

        // local estimate: age 40 -> biological 44, 82.3 years; blend 82.3*0.875 + baseline*0.125, times the factor
        val single = projected(1) { Result.success(80f) }
        // The offset of -4 is 40 minus 44. With household 3, 82.3 × 0.875 + 80 × 0.125 = 82.0125
        // rounds to 82.0, so that size leaves the blend unscaled. Households 1 and 4 scale it down
        // to 80.4 and 79.6.
        assertEquals(AnalysisResult(44, 80.4f, 0.875f, single.protocolIds, 40, -4), single)
        assertEquals(82.0f, projected(3) { Result.success(80f) }.projectedLifeExpectancyYears)
        assertEquals(79.6f, projected(4) { Result.success(80f) }.projectedLifeExpectancyYears)
        // a failed or throwing lookup falls back to 78: 80.3 local, 78.4 blended
        assertEquals(78.4f, projected(1) { Result.failure(IllegalStateException()) }.projectedLifeExpectancyYears)
        // A thrown exception gives the same result as a failed Result, so the use case catches it
        // and does not propagate it.
        assertEquals(78.4f, projected(1) { error("offline") }.projectedLifeExpectancyYears)
    }

    @Test
    fun onDeviceEstimateClampsAndTheGateNeedsAllThree() {
        // age 95 -> 90, household 9 -> 6: biological 94.8 -> 90; 78 + 4.375 - 1.5 = 80.875 -> 80.9
        val protocols = listOf("sleep_hygiene", "movement_daily", "nutrition_balance", "stress_recovery", "vascular_care")
        // The biological age is clamped to the chronological 90, which gives a difference of 0.
        assertEquals(AnalysisResult(90, 80.9f, 0.875f, protocols, 90, 0), OnDeviceBioPipeline.estimateLocal(profile(9, 95), meta))

        // These values sit exactly at the gate's limits, and symmetry 0 is not checked. Lowering
        // any one of quality, mesh points or confidence by a single step fails the gate.
        val edge = BiometricMetadata(4, averageConfidence = 0.40f, symmetryScore = 0f, captureQuality = 0.55f, deviceModelHash = "t")
        assertTrue(OnDeviceBioPipeline.gate(edge))
        assertFalse(OnDeviceBioPipeline.gate(edge.copy(captureQuality = 0.54f)))
        assertFalse(OnDeviceBioPipeline.gate(edge.copy(meshPointCount = 3)))
        assertFalse(OnDeviceBioPipeline.gate(edge.copy(averageConfidence = 0.39f)))
    }
}
