/*
 * Retrofit interface declaring two suspend calls, one posting login credentials and one fetching a
 * single patient, each parsed into its response DTO.
 */
package com.bratazo.data.network.api

import com.bratazo.data.network.dto.LoginRequestDto
import com.bratazo.data.network.dto.LoginResponseDto
import com.bratazo.data.network.dto.PatientResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {
    /**
     * The leading slashes resolve against the base URL's host root, so any path in the base URL is
     * dropped.
     */
    @POST("/api/v1/auth/login")
    suspend fun login(
        @Body body: LoginRequestDto,
    ): LoginResponseDto

    @GET("/api/v1/patients/{patientId}")
    suspend fun getPatient(
        @Path("patientId") patientId: String,
    ): PatientResponseDto
}
