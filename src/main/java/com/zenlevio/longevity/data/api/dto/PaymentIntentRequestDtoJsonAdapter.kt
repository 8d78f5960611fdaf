/*
 * Reads and writes the JSON object for PaymentIntentRequestDto with Moshi. fromJson walks the
 * object once and matches each name against options. It stores five required strings through
 * stringAdapter and the optional affiliateCode through nullableStringAdapter, while mask0 records
 * whether affiliateCode appeared. After endObject it checks the required values and builds the
 * object, either directly or, when affiliateCode was absent, through a cached default-argument
 * constructor. toJson writes all six names back in a fixed order.
 */
package com.zenlevio.longevity.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress(
  "DEPRECATION",
  "ArrayInDataClass",
  "RedundantVisibilityModifier",
  "UNUSED_PARAMETER",
)
public class PaymentIntentRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PaymentIntentRequestDto>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches 0 to 5
   * must keep this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("anonymousUserId",
      "purgeCredential", "tier", "chain", "idempotencyKey", "affiliateCode")

  /**
   * One non-null adapter is shared by all five required fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "anonymousUserId")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "affiliateCode")

  /**
   * Cached after the first reflective lookup. Concurrent first calls may each look it up, and the
   * last write is kept.
   */
  @Volatile
  private var constructorRef: Constructor<PaymentIntentRequestDto>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("PaymentIntentRequestDto").append(')') }

  override fun fromJson(reader: JsonReader): PaymentIntentRequestDto {
    var anonymousUserId: String? = null
    var purgeCredential: String? = null
    var tier: String? = null
    var chain: String? = null
    var idempotencyKey: String? = null
    var affiliateCode: String? = null
    // Bit 5 set means affiliateCode was not seen and should take its Kotlin default. Clearing only
    // that bit turns -1 into -33.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for a required field fails at once, while a field that never appears fails
        // only after endObject.
        0 -> anonymousUserId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("anonymousUserId", "anonymousUserId", reader)
        1 -> purgeCredential = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("purgeCredential", "purgeCredential", reader)
        2 -> tier = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("tier", "tier", reader)
        3 -> chain = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("chain", "chain", reader)
        4 -> idempotencyKey = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("idempotencyKey", "idempotencyKey", reader)
        5 -> {
          // An explicit JSON null still clears the bit, so null is passed and the default is not
          // used.
          affiliateCode = nullableStringAdapter.fromJson(reader)
          // Clear the default bit for affiliateCode once it is present.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
      }
    }
    reader.endObject()
    // -33 means affiliateCode was present, so the plain constructor is enough; otherwise mask0
    // stays -1.
    if (mask0 == -33) {
      return PaymentIntentRequestDto(
        anonymousUserId = anonymousUserId ?: throw Util.missingProperty("anonymousUserId",
            "anonymousUserId", reader),
        purgeCredential = purgeCredential ?: throw Util.missingProperty("purgeCredential",
            "purgeCredential", reader),
        tier = tier ?: throw Util.missingProperty("tier", "tier", reader),
        chain = chain ?: throw Util.missingProperty("chain", "chain", reader),
        idempotencyKey = idempotencyKey ?: throw Util.missingProperty("idempotencyKey",
            "idempotencyKey", reader),
        affiliateCode = affiliateCode
      )
    } else {
      // The lookup adds an Int mask and the marker parameter after the six strings, matching the
      // default-argument constructor's shape.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<PaymentIntentRequestDto> =
          this.constructorRef ?: PaymentIntentRequestDto::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Passing mask0 with bit 5 set makes that constructor substitute the declared default for
      // affiliateCode; the trailing null fills the marker slot.
      return localConstructor.newInstance(
          anonymousUserId ?: throw Util.missingProperty("anonymousUserId", "anonymousUserId",
              reader),
          purgeCredential ?: throw Util.missingProperty("purgeCredential", "purgeCredential",
              reader),
          tier ?: throw Util.missingProperty("tier", "tier", reader),
          chain ?: throw Util.missingProperty("chain", "chain", reader),
          idempotencyKey ?: throw Util.missingProperty("idempotencyKey", "idempotencyKey", reader),
          affiliateCode,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: PaymentIntentRequestDto?) {
    // A null root value is rejected instead of written; nullSafe() is the way to allow it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("anonymousUserId")
    stringAdapter.toJson(writer, value_.anonymousUserId)
    writer.name("purgeCredential")
    stringAdapter.toJson(writer, value_.purgeCredential)
    writer.name("tier")
    stringAdapter.toJson(writer, value_.tier)
    writer.name("chain")
    stringAdapter.toJson(writer, value_.chain)
    writer.name("idempotencyKey")
    stringAdapter.toJson(writer, value_.idempotencyKey)
    writer.name("affiliateCode")
    // affiliateCode is always named, and a null value is handed to the nullable adapter rather
    // than skipped.
    nullableStringAdapter.toJson(writer, value_.affiliateCode)
    writer.endObject()
  }
}
