/*
 * Moshi adapter for PatientResponseDto. fromJson loops over the object's names, storing the three
 * known fields and skipping any others. It then requires patientId and displayNameMasked, while
 * lastAnalysisEpochMs stays null when it is absent or null. toJson writes all three fields,
 * emitting the nullable one as it stands.
 */
package com.bratazo.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PatientResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PatientResponseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("patientId", "displayNameMasked", "lastAnalysisEpochMs")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "patientId")
    /**
     * The boxed Long type lets a JSON null read as Kotlin null instead of failing as a primitive
     * would.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "lastAnalysisEpochMs")

    override fun fromJson(reader: JsonReader): PatientResponseDto {
        var patientId: String? = null
        var displayNameMasked: String? = null
        var lastAnalysisEpochMs: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> patientId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("patientId", "patientId", reader)
                1 -> displayNameMasked = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("displayNameMasked", "displayNameMasked", reader)
                // There is no null check, so an explicit null and an absent key both yield null.
                2 -> lastAnalysisEpochMs = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"patientId":"p1","displayNameMasked":"J***"} builds a DTO with
        // lastAnalysisEpochMs null, while leaving out displayNameMasked throws a missing-property
        // error.
        return PatientResponseDto(
            patientId = patientId ?: throw Util.missingProperty("patientId", "patientId", reader),
            displayNameMasked = displayNameMasked
                ?: throw Util.missingProperty("displayNameMasked", "displayNameMasked", reader),
            lastAnalysisEpochMs = lastAnalysisEpochMs,
        )
    }

    override fun toJson(writer: JsonWriter, value: PatientResponseDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("patientId")
        stringAdapter.toJson(writer, value.patientId)
        writer.name("displayNameMasked")
        stringAdapter.toJson(writer, value.displayNameMasked)
        writer.name("lastAnalysisEpochMs")
        // A null value is written as JSON null, and the writer's serializeNulls setting decides
        // whether the name and value pair is kept.
        nullableLongAdapter.toJson(writer, value.lastAnalysisEpochMs)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PatientResponseDto)"
}
