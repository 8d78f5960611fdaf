/*
 * Converts PurgeResponseDto to and from JSON with Moshi. fromJson collects "success" and
 * "purgedAtEpochMs" into nullable locals while it scans the object, skips unknown keys and throws
 * if either value is missing or null. toJson writes the two values back in a fixed order.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [PurgeResponseDto].
 */
class PurgeResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PurgeResponseDto>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("success", "purgedAtEpochMs")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    /**
     * Long::class.java names primitive long, unlike the boxed type, so a JSON null for this key
     * fails instead of decoding to null.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "purgedAtEpochMs")

    override fun fromJson(reader: JsonReader): PurgeResponseDto {
        var success: Boolean? = null
        var purgedAtEpochMs: Long? = null

        reader.beginObject()
        // For {"success":true,"purgedAtEpochMs":5,"extra":1}, index 0 sets success, index 1 sets
        // purgedAtEpochMs and "extra" falls to the skip branch.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("success", "success", reader)
                1 -> purgedAtEpochMs = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("purgedAtEpochMs", "purgedAtEpochMs", reader)
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Both locals are checked here because a key that never appeared leaves its local null;
        // for example, {"success":true} throws a missing-property error.
        return PurgeResponseDto(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            purgedAtEpochMs = purgedAtEpochMs
                ?: throw Util.missingProperty("purgedAtEpochMs", "purgedAtEpochMs", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: PurgeResponseDto?) {
        // Writing a null value needs the nullSafe() wrapper; without it this adapter throws.
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success"); booleanAdapter.toJson(writer, value_.success)
        writer.name("purgedAtEpochMs"); longAdapter.toJson(writer, value_.purgedAtEpochMs)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PurgeResponseDto)"
}
