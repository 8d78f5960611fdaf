/*
 * Converts AnalysisRequestDto to and from JSON with Moshi, using one shared child adapter per
 * value type across the ten fields. Reading collects each field into a nullable local and skips
 * unknown keys. The DTO is only built after the whole object is read, so a missing or null field
 * fails with a data exception naming that field. Writing emits all ten fields in a fixed order and
 * rejects a null DTO.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

public class AnalysisRequestDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AnalysisRequestDto>() {
    /**
     * The position of each name here is the case number matched in fromJson, so reordering this
     * list without reordering those branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("anonymousUserId", "countryCode", "incomeBand",
            "householdSize", "hasDependents", "meshPointCount", "averageConfidence",
            "symmetryScore", "captureQuality", "deviceModelHash")

    /**
     * One String adapter serves anonymousUserId, countryCode, incomeBand and deviceModelHash; the
     * last argument names only the first of them.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "anonymousUserId")

    /**
     * Shared by householdSize and meshPointCount.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
            "householdSize")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "hasDependents")

    /**
     * Shared by averageConfidence, symmetryScore and captureQuality; a JSON number such as 0.85 is
     * read as a Float.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter<Float>(Float::class.java,
            emptySet(), "averageConfidence")

    public override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("AnalysisRequestDto").append(')') }

    /**
     * A null local means the key has not been seen yet; if a key appears twice, the later value
     * overwrites the earlier one.
     */
    public override fun fromJson(reader: JsonReader): AnalysisRequestDto {
        var anonymousUserId: String? = null
        var countryCode: String? = null
        var incomeBand: String? = null
        var householdSize: Int? = null
        var hasDependents: Boolean? = null
        var meshPointCount: Int? = null
        var averageConfidence: Float? = null
        var symmetryScore: Float? = null
        var captureQuality: Float? = null
        var deviceModelHash: String? = null
        // Throws if the next token is not an object start, so a JSON array or a bare value is
        // rejected before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the position of the current key in options, or -1 when the key is
            // not listed.
            when (reader.selectName(this.options)) {
                // A key present with a JSON null fails here at once, while a key that is absent
                // fails later during construction.
                0 -> anonymousUserId = this.stringAdapter.fromJson(reader) ?: throw
                        unexpectedNull("anonymousUserId", "anonymousUserId", reader)
                1 -> countryCode = this.stringAdapter.fromJson(reader) ?: throw
                        unexpectedNull("countryCode", "countryCode", reader)
                2 -> incomeBand = this.stringAdapter.fromJson(reader) ?: throw
                        unexpectedNull("incomeBand", "incomeBand", reader)
                3 -> householdSize = this.intAdapter.fromJson(reader) ?: throw
                        unexpectedNull("householdSize", "householdSize", reader)
                4 -> hasDependents = this.booleanAdapter.fromJson(reader) ?: throw
                        unexpectedNull("hasDependents", "hasDependents", reader)
                5 -> meshPointCount = this.intAdapter.fromJson(reader) ?: throw
                        unexpectedNull("meshPointCount", "meshPointCount", reader)
                6 -> averageConfidence = this.floatAdapter.fromJson(reader) ?: throw
                        unexpectedNull("averageConfidence", "averageConfidence", reader)
                7 -> symmetryScore = this.floatAdapter.fromJson(reader) ?: throw
                        unexpectedNull("symmetryScore", "symmetryScore", reader)
                8 -> captureQuality = this.floatAdapter.fromJson(reader) ?: throw
                        unexpectedNull("captureQuality", "captureQuality", reader)
                9 -> deviceModelHash = this.stringAdapter.fromJson(reader) ?: throw
                        unexpectedNull("deviceModelHash", "deviceModelHash", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both skips are needed: skipping only the name would leave the value to be
                    // read as if it were the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every field must have been seen; for example, a body holding all keys except
        // captureQuality passes the loop and then throws missingProperty for captureQuality here.
        return AnalysisRequestDto(
            anonymousUserId = anonymousUserId ?: throw missingProperty("anonymousUserId",
                    "anonymousUserId", reader),
            countryCode = countryCode ?: throw missingProperty("countryCode", "countryCode",
                    reader),
            incomeBand = incomeBand ?: throw missingProperty("incomeBand", "incomeBand",
                    reader),
            householdSize = householdSize ?: throw missingProperty("householdSize",
                    "householdSize", reader),
            hasDependents = hasDependents ?: throw missingProperty("hasDependents",
                    "hasDependents", reader),
            meshPointCount = meshPointCount ?: throw missingProperty("meshPointCount",
                    "meshPointCount", reader),
            averageConfidence = averageConfidence ?: throw missingProperty("averageConfidence",
                    "averageConfidence", reader),
            symmetryScore = symmetryScore ?: throw missingProperty("symmetryScore",
                    "symmetryScore", reader),
            captureQuality = captureQuality ?: throw missingProperty("captureQuality",
                    "captureQuality", reader),
            deviceModelHash = deviceModelHash ?: throw missingProperty("deviceModelHash",
                    "deviceModelHash", reader)
        )
    }

    /**
     * Writes keys in the same order as options, taking non-null values straight from the DTO, so
     * no field is ever omitted.
     */
    public override fun toJson(writer: JsonWriter, value_: AnalysisRequestDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("anonymousUserId")
        this.stringAdapter.toJson(writer, value_.anonymousUserId)
        writer.name("countryCode")
        this.stringAdapter.toJson(writer, value_.countryCode)
        writer.name("incomeBand")
        this.stringAdapter.toJson(writer, value_.incomeBand)
        writer.name("householdSize")
        this.intAdapter.toJson(writer, value_.householdSize)
        writer.name("hasDependents")
        this.booleanAdapter.toJson(writer, value_.hasDependents)
        writer.name("meshPointCount")
        this.intAdapter.toJson(writer, value_.meshPointCount)
        writer.name("averageConfidence")
        this.floatAdapter.toJson(writer, value_.averageConfidence)
        writer.name("symmetryScore")
        this.floatAdapter.toJson(writer, value_.symmetryScore)
        writer.name("captureQuality")
        this.floatAdapter.toJson(writer, value_.captureQuality)
        writer.name("deviceModelHash")
        this.stringAdapter.toJson(writer, value_.deviceModelHash)
        writer.endObject()
    }
}
