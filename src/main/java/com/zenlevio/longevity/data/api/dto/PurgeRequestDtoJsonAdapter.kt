/*
 * Converts PurgeRequestDto to and from JSON with Moshi, and uses one shared String adapter for
 * both properties. fromJson reads keys in any order into nullable locals. It constructs the DTO
 * only once the whole object is consumed, so both "anonymousUserId" and "purgeCredential" must be
 * present and non-null. toJson writes the two keys in declaration order.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [PurgeRequestDto].
 */
class PurgeRequestDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PurgeRequestDto>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("anonymousUserId", "purgeCredential")

    /**
     * One non-null String adapter serves both fields; the trailing name is only what Moshi reports
     * in errors.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "anonymousUserId")

    override fun fromJson(reader: JsonReader): PurgeRequestDto {
        var anonymousUserId: String? = null
        var purgeCredential: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // An explicit JSON null for either key is rejected inside the loop. An absent key is
            // caught only after endObject; for example, {"anonymousUserId":"a"} passes the loop
            // and then fails at construction.
            when (reader.selectName(options)) {
                0 -> anonymousUserId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("anonymousUserId", "anonymousUserId", reader)
                1 -> purgeCredential = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("purgeCredential", "purgeCredential", reader)
                else -> {
                    // An unknown name is not consumed by selectName, so skipName must run before
                    // skipValue.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return PurgeRequestDto(
            anonymousUserId = anonymousUserId
                ?: throw Util.missingProperty("anonymousUserId", "anonymousUserId", reader),
            purgeCredential = purgeCredential
                ?: throw Util.missingProperty("purgeCredential", "purgeCredential", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: PurgeRequestDto?) {
        // A null DTO throws instead of producing JSON null; callers who need null output wrap the
        // adapter with nullSafe().
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("anonymousUserId"); stringAdapter.toJson(writer, value_.anonymousUserId)
        writer.name("purgeCredential"); stringAdapter.toJson(writer, value_.purgeCredential)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PurgeRequestDto)"
}
