/*
 * Decrypts a Base64 string with AES in CBC mode and PKCS5 padding, using the UTF-8 bytes of the
 * key and initialization-vector strings, and returns the plaintext decoded as UTF-8.
 */
package com.cylerix.kanji.utils

import android.util.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class EncryptionUtils {

    companion object {

        fun decrypt(encrypted: String, key: String = "AES_KEY_16_BYTES",
                    initVector: String = "AES_IV_16_BYTES_"): String {
            try {
                val iv = IvParameterSpec(initVector.toByteArray(charset("UTF-8")))
                val skeySpec = SecretKeySpec(key.toByteArray(charset("UTF-8")), "AES")

                val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv)

                // Any failure, such as invalid Base64, a key that is not a valid AES length, or
                // bad padding, is printed and leads to the empty-string result below, so callers
                // cannot tell a failure from an empty plaintext.
                val original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT))

                return String(original, Charsets.UTF_8)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return ""
        }
    }

}
