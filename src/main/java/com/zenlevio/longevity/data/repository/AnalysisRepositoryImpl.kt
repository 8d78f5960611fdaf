/*
 * Turns anonymized analysis requests into backend DTOs, submits them and maps the response back to
 * a domain result; it also fetches a demographic baseline and asks the backend to purge a user's
 * records. Each operation wraps its network call and mapping in runCatching, so a thrown exception
 * comes back as a failed Result instead of propagating. The three calls share no state besides the
 * api and can be made in any order.
 */
package com.zenlevio.longevity.data.repository

import com.zenlevio.longevity.data.api.LongevityApi
import com.zenlevio.longevity.data.api.dto.AnalysisRequestDto
import com.zenlevio.longevity.data.api.dto.PurgeRequestDto
import com.zenlevio.longevity.domain.model.AnalysisResult
import com.zenlevio.longevity.domain.model.AnonymizedAnalysisRequest
import com.zenlevio.longevity.domain.model.DemographicProfile
import com.zenlevio.longevity.domain.repository.AnalysisRepository

/** Maps anonymized domain models to/from backend DTOs. */
class AnalysisRepositoryImpl(private val api: LongevityApi) : AnalysisRepository {

    override suspend fun analyze(request: AnonymizedAnalysisRequest): Result<AnalysisResult> =
        runCatching {
            // The nested biometricMetadata fields are flattened into the DTO next to the
            // identifier and demographic fields, so only these listed values are sent.
            val dto = AnalysisRequestDto(
                anonymousUserId = request.anonymousUserId,
                countryCode = request.countryCode,
                incomeBand = request.incomeBand,
                householdSize = request.householdSize,
                hasDependents = request.hasDependents,
                meshPointCount = request.biometricMetadata.meshPointCount,
                averageConfidence = request.biometricMetadata.averageConfidence,
                symmetryScore = request.biometricMetadata.symmetryScore,
                captureQuality = request.biometricMetadata.captureQuality,
                deviceModelHash = request.biometricMetadata.deviceModelHash
            )
            val response = api.submitAnalysis(dto)
            AnalysisResult(
                biologicalAge = response.biologicalAge,
                projectedLifeExpectancyYears = response.projectedLifeExpectancyYears,
                confidence = response.confidence,
                protocolIds = response.protocolIds
            )
        }

    override suspend fun fetchLocalizedBaseline(profile: DemographicProfile): Result<Float> =
        runCatching {
            // The country code is upper-cased, so "de" is sent as "DE", and the income band goes
            // by its enum name; only baselineLifeExpectancy is kept from the response.
            api.fetchDemographicTrend(
                countryCode = profile.countryCode.uppercase(),
                incomeBand = profile.incomeBand.name
            ).baselineLifeExpectancy
        }

    override suspend fun purgeUserRecords(anonymousUserId: String, purgeCredential: String): Result<Unit> =
        runCatching {
            val response = api.purgeUserData(PurgeRequestDto(anonymousUserId, purgeCredential))
            // A response with success false becomes an IllegalStateException with message
            // "purge_rejected", which runCatching returns as a failure, so callers handle a
            // rejection the same way as a network error.
            if (!response.success) error("purge_rejected")
        }
}
