/*
 * Declares the backend contract for analysis, with every outcome wrapped in a Result.
 * AnalysisUseCase uses only the baseline lookup and falls back to 78 when that lookup fails or
 * throws.
 */
package com.zenlevio.longevity.domain.repository

import com.zenlevio.longevity.domain.model.AnalysisResult
import com.zenlevio.longevity.domain.model.AnonymizedAnalysisRequest
import com.zenlevio.longevity.domain.model.DemographicProfile

interface AnalysisRepository {
    suspend fun fetchLocalizedBaseline(profile: DemographicProfile): Result<Float>
    suspend fun analyze(request: AnonymizedAnalysisRequest): Result<AnalysisResult>
    suspend fun purgeUserRecords(anonymousUserId: String, purgeCredential: String): Result<Unit>
}
