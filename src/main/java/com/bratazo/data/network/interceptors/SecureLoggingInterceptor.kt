/*
 * Logs HTTP traffic under the SecureNetwork tag with sensitive JSON values masked, but only when
 * enabled is true; otherwise each request passes straight through. An enabled call copies and
 * masks the request body, re-attaches it and proceeds. It then logs a peeked copy of the response,
 * so the caller still gets an unread body. Both directions are masked by sanitizeJson.
 */
package com.bratazo.data.network.interceptors

import android.util.Log

import java.nio.charset.StandardCharsets

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import okio.Buffer

/**
 * Diagnostic-only interceptor. Disabled by default; values of sensitive JSON keys are masked before logging.
 */
class SecureLoggingInterceptor(
    private val enabled: Boolean = false
) : Interceptor {

    /**
     * Matched case-insensitively against the end of each JSON key name, so "chain" also masks
     * "blockchain" and "email" masks "userEmail".
     */
    private val sensitiveKeys = listOf(
        "password", "token", "patientName", "medicalId", "ssn", "email",
        "countryCode", "incomeBand", "householdSize", "hasDependents",
        "meshPointCount", "averageConfidence", "symmetryScore", "captureQuality",
        "deviceModelHash", "biologicalAge", "projectedLifeExpectancyYears",
        "confidence", "protocolIds", "authorization",
        "anonymousUserId", "purgeToken", "purgeCredential",
        "amountAtomic", "intentId", "idempotencyKey",
        "affiliateCode", "chain", "tier",
        "wallet", "treasuryAddress", "transactionHash"
    )
    /**
     * Carries its own quotes so a masked value is still a JSON string.
     */
    private val replacementMask = "\"***SECURE_DATA***\""

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!enabled) return chain.proceed(chain.request())

        val request = logSecureRequest(chain.request())
        val response = chain.proceed(request)
        logSecureResponse(response)
        return response
    }

    private fun logSecureRequest(request: Request): Request {
        return try {
            // With no body, only the request line is logged and the original request is returned
            // unchanged.
            val requestBody = request.body ?: run {
                Log.d("SecureNetwork", "--> ${request.method} ${request.url}\nBody: ")
                return request
            }

            val buffer = Buffer().also { requestBody.writeTo(it) }
            val charset = requestBody.contentType()?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
            // Reading a clone keeps the buffer's bytes for rebuilding the body below; the charset
            // falls back to UTF-8 when the content type names none.
            val sanitized = sanitizeJson(buffer.clone().readString(charset))
            Log.d("SecureNetwork", "--> ${request.method} ${request.url}\nBody: $sanitized")

            // The body was consumed into the buffer, so the request is rebuilt from its bytes.
            val rebuilt = buffer.readByteString().toRequestBody(requestBody.contentType())
            request.newBuilder().method(request.method, rebuilt).build()
        } catch (e: Exception) {
            Log.e("SecureNetwork", "Error logging request", e)
            request
        }
    }

    private fun logSecureResponse(response: Response) {
        try {
            // peekBody copies the bytes without consuming the response body, so the caller can
            // still read it.
            val body = response.peekBody(Long.MAX_VALUE).string()
            val masked = when {
                body.isBlank() -> body
                // Only text starting exactly with a brace or bracket is treated as JSON; anything
                // else, including JSON with leading whitespace, is masked whole.
                body.startsWith("{") || body.startsWith("[") -> sanitizeJson(body)
                else -> "***SECURE_DATA***"
            }
            Log.d("SecureNetwork", "<-- ${response.code} ${response.request.url}\nBody: $masked")
        } catch (e: Exception) {
            Log.e("SecureNetwork", "Error logging response", e)
        }
    }

    private fun sanitizeJson(jsonString: String): String {
        return try {
            var sanitized = jsonString
            // A key also matches with a prefix, so "accessToken" is masked as "accesstoken" by "token".
            sensitiveKeys.forEach { key ->
                sanitized = Regex(""""(\w*)$key"\s*:\s*"[^"]*"""", RegexOption.IGNORE_CASE)
                    .replace(sanitized, "\"\$1$key\": $replacementMask")
                // The second pass catches unquoted values such as numbers, booleans or null,
                // stopping at a comma, closing brace, bracket or whitespace; e.g. {"tier":3}
                // becomes {"tier": "***SECURE_DATA***"}.
                sanitized = Regex(""""(\w*)$key"\s*:\s*[^,}\]\s]+""", RegexOption.IGNORE_CASE)
                    .replace(sanitized, "\"\$1$key\": $replacementMask")
            }
            sanitized
        } catch (_: Exception) {
            "{\"error\": \"Payload masked due to sanitization failure\"}"
        }
    }

    // Helper for tests
    internal fun sanitizeJsonForTest(jsonString: String): String = sanitizeJson(jsonString)
}
