/*
 * Encrypts and decrypts byte arrays and UTF-8 strings with AES-GCM under the single key each
 * instance holds. The companion create loads that 32-byte key from encrypted shared preferences
 * protected by an AES256_GCM MasterKey, and generates and stores the key on first use. encrypt
 * returns the random IV and the ciphertext as Base64 strings in an EncryptedPayload. decrypt
 * succeeds only with that same payload and the same associated data.
 */
package com.zenlevio.longevity.core.security

import android.content.Context
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Provides AES-256-GCM authenticated encryption with:
 * - A 256-bit AES key persisted in EncryptedSharedPreferences (key-encrypting-key = MasterKey)
 * - Per-payload random 12-byte IV (96-bit)
 * - Optional Associated Authenticated Data (AAD)
 */
class SecurityProvider(private val secretKey: SecretKey) {

    /**
     * Both fields are Base64 without line breaks, and the ciphertext already ends with the 16-byte
     * GCM tag: 5 plaintext bytes become 21 bytes, or 28 Base64 characters.
     */
    data class EncryptedPayload(
        val ivBase64: String,
        val ciphertextBase64: String
    )

    fun encrypt(plaintext: ByteArray, associatedData: ByteArray = byteArrayOf()): EncryptedPayload {
        /**
         * A fresh random IV on each call keeps an IV from being reused with this key, which GCM
         * requires.
         */
        val iv = ByteArray(GCM_IV_BYTES).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(GCM_TAG_BITS, iv))
        /**
         * Skipping empty associated data gives the same tag as passing none, so the empty-string
         * defaults of the string methods match calls made without data.
         */
        if (associatedData.isNotEmpty()) cipher.updateAAD(associatedData)
        val ct = cipher.doFinal(plaintext)
        return EncryptedPayload(
            ivBase64 = Base64.encodeToString(iv, Base64.NO_WRAP),
            ciphertextBase64 = Base64.encodeToString(ct, Base64.NO_WRAP)
        )
    }

    fun decrypt(payload: EncryptedPayload, associatedData: ByteArray = byteArrayOf()): ByteArray {
        val iv = Base64.decode(payload.ivBase64, Base64.NO_WRAP)
        val ct = Base64.decode(payload.ciphertextBase64, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(GCM_TAG_BITS, iv))
        if (associatedData.isNotEmpty()) cipher.updateAAD(associatedData)
        // doFinal checks the tag and throws AEADBadTagException if the key, IV, ciphertext or
        // associated data differ from those used to encrypt.
        return cipher.doFinal(ct)
    }

    fun encryptString(value: String, associatedData: String = ""): EncryptedPayload =
        encrypt(value.toByteArray(Charsets.UTF_8), associatedData.toByteArray(Charsets.UTF_8))

    fun decryptString(payload: EncryptedPayload, associatedData: String = ""): String =
        decrypt(payload, associatedData.toByteArray(Charsets.UTF_8)).toString(Charsets.UTF_8)

    companion object {
        private const val AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding"
        private const val GCM_IV_BYTES = 12      // 96-bit IV
        private const val GCM_TAG_BITS = 128
        private const val KEY_ALIAS = "longevity_aes_master"
        private const val PREFS_NAME = "longevity_secure_prefs"
        private const val PREF_KEY_MATERIAL = "aes_key_material"

        fun create(context: Context): SecurityProvider {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            val prefs = EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )

            // A stored key is decoded and reused, so earlier payloads stay readable; only when
            // none is stored are 32 random bytes made and saved.
            val keyBytes: ByteArray = prefs.getString(PREF_KEY_MATERIAL, null)
                ?.let { Base64.decode(it, Base64.NO_WRAP) }
                ?: ByteArray(32).also { raw ->
                    SecureRandom().nextBytes(raw)
                    // apply writes in the background, so the new key is returned before the write
                    // finishes.
                    prefs.edit().putString(PREF_KEY_MATERIAL,
                        Base64.encodeToString(raw, Base64.NO_WRAP)).apply()
                }

            return SecurityProvider(SecretKeySpec(keyBytes, "AES"))
        }
    }
}
