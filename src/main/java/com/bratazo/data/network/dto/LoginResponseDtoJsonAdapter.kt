/*
 * Moshi adapter for LoginResponseDto. fromJson reads the three known fields and tracks in a bit
 * mask whether tokenType arrived. It then builds the DTO directly, or through Kotlin's
 * defaults-aware constructor so that a missing tokenType becomes "Bearer". toJson always writes
 * all three fields, tokenType included.
 */
package com.bratazo.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LoginResponseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("accessToken", "tokenType", "expiresInSeconds")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "accessToken")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(java.lang.Long.TYPE, emptySet(), "expiresInSeconds")

    /**
     * Caches the reflective constructor lookup, so later reads that need the default skip the
     * reflection.
     */
    @Volatile
    private var constructorRef: Constructor<LoginResponseDto>? = null

    override fun fromJson(reader: JsonReader): LoginResponseDto {
        var accessToken: String? = null
        var tokenType: String? = null
        var expiresInSeconds: Long? = null
        // Bit 1 cleared when tokenType is present, so its default is not applied.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken", "accessToken", reader)
                1 -> {
                    tokenType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tokenType", "tokenType", reader)
                    // Example: -1 AND 0xfffffffd leaves every bit set except the one worth 2.
                    mask = mask and 0xfffffffd.toInt()
                }
                // expiresInSeconds has no default, so an absent key and a null value both fail.
                2 -> expiresInSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresInSeconds", "expiresInSeconds", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals this value only when tokenType was read, so every parameter has a value,
        // the plain constructor is used and tokenType is non-null.
        if (mask == 0xfffffffd.toInt()) {
            return LoginResponseDto(
                accessToken = accessToken ?: throw Util.missingProperty("accessToken", "accessToken", reader),
                tokenType = tokenType as String,
                expiresInSeconds = expiresInSeconds
                    ?: throw Util.missingProperty("expiresInSeconds", "expiresInSeconds", reader),
            )
        }
        // This path is reached when tokenType was absent. The mask keeps bit 1 set, which tells
        // the defaults constructor to substitute "Bearer". The trailing Int and marker types match
        // that constructor's extra parameters.
        val constructor = constructorRef
            ?: LoginResponseDto::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                java.lang.Long.TYPE,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // The null tokenType and the null marker are placeholders here. A missing accessToken or
        // expiresInSeconds still throws before the constructor is called.
        return constructor.newInstance(
            accessToken ?: throw Util.missingProperty("accessToken", "accessToken", reader),
            tokenType,
            expiresInSeconds ?: throw Util.missingProperty("expiresInSeconds", "expiresInSeconds", reader),
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value: LoginResponseDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("accessToken")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("tokenType")
        stringAdapter.toJson(writer, value.tokenType)
        writer.name("expiresInSeconds")
        longAdapter.toJson(writer, value.expiresInSeconds)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LoginResponseDto)"
}
