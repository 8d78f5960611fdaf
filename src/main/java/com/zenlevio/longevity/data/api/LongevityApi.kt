/*
 * Declares the backend HTTP endpoints as a Retrofit interface. Each suspend method sends a request
 * DTO or path values and returns the decoded response DTO. The endpoints cover analysis
 * submission, demographic trend lookup, payment intent creation and verification, and a user data
 * purge request.
 */
package com.zenlevio.longevity.data.api

import com.zenlevio.longevity.data.api.dto.AnalysisRequestDto
import com.zenlevio.longevity.data.api.dto.AnalysisResponseDto
import com.zenlevio.longevity.data.api.dto.DemographicTrendDto
import com.zenlevio.longevity.data.api.dto.PaymentIntentRequestDto
import com.zenlevio.longevity.data.api.dto.PaymentIntentResponseDto
import com.zenlevio.longevity.data.api.dto.PaymentVerifyRequestDto
import com.zenlevio.longevity.data.api.dto.PaymentVerifyResponseDto
import com.zenlevio.longevity.data.api.dto.PurgeRequestDto
import com.zenlevio.longevity.data.api.dto.PurgeResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface LongevityApi {

    @POST("v1/analysis")
    suspend fun submitAnalysis(
        @Body request: AnalysisRequestDto
    ): AnalysisResponseDto

    /**
     * Both values are placed into the URL path, so a value containing a slash or another reserved
     * character is percent-encoded rather than adding path segments.
     */
    @GET("v1/demographics/{countryCode}/{incomeBand}")
    suspend fun fetchDemographicTrend(
        @Path("countryCode") countryCode: String,
        @Path("incomeBand") incomeBand: String
    ): DemographicTrendDto

    @POST("v1/payments/intent")
    suspend fun createPaymentIntent(
        @Body request: PaymentIntentRequestDto
    ): PaymentIntentResponseDto

    @POST("v1/payments/verify")
    suspend fun verifyPayment(
        @Body request: PaymentVerifyRequestDto
    ): PaymentVerifyResponseDto

    @POST("v1/privacy/purge")
    suspend fun purgeUserData(
        @Body request: PurgeRequestDto
    ): PurgeResponseDto
}
