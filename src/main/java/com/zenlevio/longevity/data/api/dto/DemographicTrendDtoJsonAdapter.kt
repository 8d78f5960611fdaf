/*
 * Converts DemographicTrendDto to and from a JSON object with three keys, using one string adapter
 * and one float adapter fetched from Moshi at construction. fromJson accepts the keys in any
 * order, skips unknown ones and, after the object closes, throws if any key is absent. toJson
 * always writes the three keys in declaration order.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class DemographicTrendDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DemographicTrendDto>() {
  /**
   * Each name's index here is the branch number handled in fromJson, so the list and the branches
   * must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("countryCode", "incomeBand",
      "baselineLifeExpectancy")

  /**
   * countryCode and incomeBand share this adapter; "countryCode" is only its label.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "countryCode")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
      emptySet(), "baselineLifeExpectancy")

  public override fun toString(): String = "GeneratedJsonAdapter(DemographicTrendDto)"

  public override fun fromJson(reader: JsonReader): DemographicTrendDto {
    // Locals stay null until their key is read, which is how absent keys are detected at the end.
    var countryCode: String? = null
    var incomeBand: String? = null
    var baselineLifeExpectancy: Float? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws immediately, so {"countryCode": null} is reported differently from a
        // missing countryCode.
        0 -> countryCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("countryCode",
            "countryCode", reader)
        1 -> incomeBand = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("incomeBand",
            "incomeBand", reader)
        2 -> baselineLifeExpectancy = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("baselineLifeExpectancy",
            "baselineLifeExpectancy", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value too keeps the reader aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each field is checked in turn, so the first absent key in this order is the one reported.
    return DemographicTrendDto(
      countryCode = countryCode ?: throw Util.missingProperty("countryCode", "countryCode", reader),
      incomeBand = incomeBand ?: throw Util.missingProperty("incomeBand", "incomeBand", reader),
      baselineLifeExpectancy = baselineLifeExpectancy ?: throw Util.missingProperty("baselineLifeExpectancy",
          "baselineLifeExpectancy", reader)
      )
  }

  public override fun toJson(writer: JsonWriter, value_: DemographicTrendDto?): Unit {
    // Writing null requires nullSafe; without it this throws.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("countryCode")
    stringAdapter.toJson(writer, value_.countryCode)
    writer.name("incomeBand")
    stringAdapter.toJson(writer, value_.incomeBand)
    writer.name("baselineLifeExpectancy")
    floatAdapter.toJson(writer, value_.baselineLifeExpectancy)
    writer.endObject()
  }
}
