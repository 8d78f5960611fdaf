/*
 * Converts AnalysisResponseDto to and from a JSON object with four keys, using Moshi adapters that
 * the constructor fetches once, one for each field type. fromJson reads the keys in any order and
 * matches each against options by index. It holds each value in a nullable local and skips unknown
 * keys. Once the object closes, it builds the DTO and throws if any key was absent. toJson writes
 * all four keys in a fixed order. projectedLifeExpectancyYears and confidence share one float
 * adapter.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class AnalysisResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AnalysisResponseDto>() {
  /**
   * selectName returns the position of a name in this list, so this order must match the numbered
   * branches in fromJson; reordering only one of them would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("biologicalAge",
      "projectedLifeExpectancyYears", "confidence", "protocolIds")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "biologicalAge")

  /**
   * The name argument only labels the adapter; confidence is read and written through this same
   * instance.
   */
  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
      emptySet(), "projectedLifeExpectancyYears")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "protocolIds")

  public override fun toString(): String = "GeneratedJsonAdapter(AnalysisResponseDto)"

  public override fun fromJson(reader: JsonReader): AnalysisResponseDto {
    // A null here means the key has not been seen yet; if a key appears twice, the later value
    // overwrites the earlier one.
    var biologicalAge: Int? = null
    var projectedLifeExpectancyYears: Float? = null
    var confidence: Float? = null
    var protocolIds: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here as an unexpected null, for example {"biologicalAge":
        // null}; a key that is left out fails later, in the missingProperty check.
        0 -> biologicalAge = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("biologicalAge",
            "biologicalAge", reader)
        1 -> projectedLifeExpectancyYears = floatAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("projectedLifeExpectancyYears",
            "projectedLifeExpectancyYears", reader)
        2 -> confidence = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("confidence",
            "confidence", reader)
        3 -> protocolIds = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("protocolIds",
            "protocolIds", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed so the reader reaches the next key; an
          // unknown nested object or array is skipped whole.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are checked only after endObject, in constructor order, so the error names the
    // first absent field in that order.
    return AnalysisResponseDto(
      biologicalAge = biologicalAge ?: throw Util.missingProperty("biologicalAge", "biologicalAge",
          reader),
      projectedLifeExpectancyYears = projectedLifeExpectancyYears ?:
          throw Util.missingProperty("projectedLifeExpectancyYears",
          "projectedLifeExpectancyYears", reader),
      confidence = confidence ?: throw Util.missingProperty("confidence", "confidence", reader),
      protocolIds = protocolIds ?: throw Util.missingProperty("protocolIds", "protocolIds", reader)
      )
  }

  public override fun toJson(writer: JsonWriter, value_: AnalysisResponseDto?): Unit {
    // Null is rejected rather than written; wrapping the adapter with nullSafe makes it emit JSON
    // null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("biologicalAge")
    intAdapter.toJson(writer, value_.biologicalAge)
    writer.name("projectedLifeExpectancyYears")
    floatAdapter.toJson(writer, value_.projectedLifeExpectancyYears)
    writer.name("confidence")
    floatAdapter.toJson(writer, value_.confidence)
    writer.name("protocolIds")
    listOfStringAdapter.toJson(writer, value_.protocolIds)
    writer.endObject()
  }
}
