/*
 * Produces a life-expectancy result by blending an on-device estimate with a regional baseline. It
 * fetches the baseline, feeds it to OnDeviceBioPipeline, then replaces the projected years with a
 * confidence-weighted mix scaled by household size. It runs on Dispatchers.Default, and any Result
 * it returns is a success.
 */
package com.zenlevio.longevity.domain.usecase

import com.zenlevio.longevity.core.biometric.OnDeviceBioPipeline
import com.zenlevio.longevity.domain.model.AnalysisResult
import com.zenlevio.longevity.domain.model.BiometricMetadata
import com.zenlevio.longevity.domain.model.DemographicProfile
import com.zenlevio.longevity.domain.repository.AnalysisRepository
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AnalysisUseCase(
    private val repository: AnalysisRepository,
    private val anonymousUserIdProvider: () -> String
) {
    suspend fun execute(
        demographics: DemographicProfile,
        metadata: BiometricMetadata
    ): Result<AnalysisResult> = withContext(Dispatchers.Default) {
        // Falls back to a fixed baseline when the lookup fails or throws
        val localizedBaseline = try {
            repository.fetchLocalizedBaseline(demographics).getOrDefault(78.0f)
        } catch (e: Exception) {
            78.0f
        }

        val localEstimate = OnDeviceBioPipeline.estimateLocal(
            d = demographics,
            m = metadata,
            baseline = localizedBaseline
        )

        val adjustedProjection =
            adjustExpectancy(localizedBaseline, localEstimate.projectedLifeExpectancyYears, localEstimate.confidence, demographics.householdSize)

        Result.success(
            localEstimate.copy(projectedLifeExpectancyYears = adjustedProjection)
        )
    }

    private fun adjustExpectancy(
        baseline: Float,
        projected: Float,
        confidence: Float,
        householdSize: Int
    ): Float {
        // A household of one, zero or a negative size scales by 0.98; two or three keep 1.0; four
        // or more scale by 0.97.
        val householdAdjustment = when {
            householdSize <= 1 -> 0.98f
            householdSize <= 3 -> 1.0f
            else -> 0.97f
        }
        // Projection is weighted by confidence and baseline by the remainder. For example,
        // baseline 78, projected 82 and confidence 0.75 give 61.5 plus 19.5, which is 81.0. Times
        // 0.97 for a household of four gives 78.57, which rounds to 78.6.
        return ((projected * confidence + baseline * (1f - confidence)) * householdAdjustment)
            .roundToOneDecimal()
    }

    /**
     * Keeps one decimal by rounding the tenfold value to an Int and dividing back.
     */
    private fun Float.roundToOneDecimal(): Float = (this * 10f).roundToInt() / 10f

    companion object {
        /**
         * Returns a new random UUID string on every call, so separate calls never give the same
         * id.
         */
        fun defaultAnonymousId(): String = UUID.randomUUID().toString()
    }
}
