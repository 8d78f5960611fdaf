/*
 * Converts PaymentVerifyResponseDto to and from JSON with Moshi, and fetches one adapter per
 * property type once, at construction. fromJson scans the object once and routes each key through
 * the options table into a local variable. It builds the DTO only after endObject. toJson writes
 * the three properties back in a fixed order. "verified" is required, while "tier" and
 * "expiresAtEpochMs" may be absent or null and then stay null.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [PaymentVerifyResponseDto].
 */
class PaymentVerifyResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PaymentVerifyResponseDto>() {

    /**
     * selectName returns 0, 1 or 2 by position in this list, so the when branches in fromJson must
     * keep the same order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("verified", "tier", "expiresAtEpochMs")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "verified")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "tier")

    /**
     * javaObjectType requests the boxed Long adapter, so a JSON null here decodes to null instead
     * of failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "expiresAtEpochMs")

    override fun fromJson(reader: JsonReader): PaymentVerifyResponseDto {
        var verified: Boolean? = null
        var tier: String? = null
        var expiresAtEpochMs: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one; an unrecognized key
            // yields -1.
            when (reader.selectName(options)) {
                0 -> verified = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("verified", "verified", reader)
                1 -> tier = nullableStringAdapter.fromJson(reader)
                2 -> expiresAtEpochMs = nullableLongAdapter.fromJson(reader)
                else -> {
                    // An unmatched name is left unread by selectName, so it must be skipped before
                    // its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A null verified at this point means the key never appeared; for example, {"tier":"gold"}
        // fails here with a missing-property error.
        return PaymentVerifyResponseDto(
            verified = verified ?: throw Util.missingProperty("verified", "verified", reader),
            tier = tier,
            expiresAtEpochMs = expiresAtEpochMs,
        )
    }

    override fun toJson(writer: JsonWriter, value_: PaymentVerifyResponseDto?) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("verified"); booleanAdapter.toJson(writer, value_.verified)
        writer.name("tier"); nullableStringAdapter.toJson(writer, value_.tier)
        writer.name("expiresAtEpochMs"); nullableLongAdapter.toJson(writer, value_.expiresAtEpochMs)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PaymentVerifyResponseDto)"
}
