package com.calberix.hdchannels.app

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-256-CBC with a random IV that travels with the message: the base64 cipher text holds the
 * 16-byte IV first, then the encrypted bytes. The key is the SHA-256 of the secret.
 */
class CryptLib {
    @Throws(Exception::class)
    fun decryptCipherTextWithRandomIV(cipherText: String, secret: String): String {
        val bytes = Base64.decode(cipherText, Base64.DEFAULT)
        val key = MessageDigest.getInstance("SHA-256").digest(secret.toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    }
}
