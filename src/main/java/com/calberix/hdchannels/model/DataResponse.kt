/*
 * Decrypts the Base64 `data` string of a server answer and parses it into an object of a given
 * class. decryptData and decryptCinfo differ only in the key string passed to decodeKey. Each one
 * decrypts on a background thread with doAsync, then parses with Gson on the UI thread. The
 * synchronous decryptData derives an AES key and IV from the secret and an embedded salt through
 * GenerateKeyAndIV over MD5, then decrypts with AES/CBC/PKCS5Padding.
 */
package com.calberix.hdchannels.model

import android.util.Base64
import com.google.gson.Gson
import com.calberix.hdchannels.app.CryptLib
import com.calberix.hdchannels.app.decodeKey
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.security.DigestException
import java.security.MessageDigest
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

data class DataResponse<T>(
    val data: String
) {
    /**
     * Returns at once; the callback runs later on the UI thread, once, with the parsed object or
     * null.
     */
    fun decryptData(cname: Class<T>, callback: (T?) -> Unit) {
        val key = decodeKey("SVZOMWNHVnliV0Z1TVE9PQ==")
        doAsync {
            // An answer that can't be decrypted gives null, so the callback gets null as well.
            val output = try { decryptData(data, key) } catch (e: Exception) { null }
            uiThread {
                try {
                    // Text that isn't valid JSON for cname throws here, and the catch passes null
                    // as well.
                    val data = Gson().fromJson(output, cname)
                    callback(data)
                } catch (e: Exception) {
                    callback(null)
                }
            }
        }
    }

    /**
     * Works the same way as decryptData above, with a different key string.
     */
    fun decryptCinfo(cname: Class<T>, callback: (T?) -> Unit) {
        val key = decodeKey("SVVKaGRHMWhiakU9==")
        doAsync {
            // An answer that can't be decrypted gives null, so the callback gets null as well.
            val output = try { decryptData(data, key) } catch (e: Exception) { null }
            uiThread {
                try {
                    val data = Gson().fromJson(output, cname)
                    callback(data)
                } catch (e: Exception) {
                    callback(null)
                }
            }
        }
    }

    @Throws(Exception::class)
    fun decryptWithCryptLib(cipherText: String, secret: String): String {
        val crypt = CryptLib()
        return crypt.decryptCipherTextWithRandomIV(cipherText, secret)
    }

    fun decryptData(cipherText: String, secret: String): String {
        val ctBytes = Base64.decode(cipherText, Base64.DEFAULT)
        // Bytes 0 to 7 are skipped, bytes 8 to 15 hold the salt, and everything from 16 on is the
        // ciphertext; input shorter than 16 bytes throws.
        val saltBytes = ctBytes.copyOfRange(8, 16)
        val ciphertextBytes = ctBytes.copyOfRange(16, ctBytes.size)
        val md5 = MessageDigest.getInstance("MD5")
        val keyAndIV = GenerateKeyAndIV(32, 16, 1, saltBytes,
                secret.toByteArray(Charsets.UTF_8), md5)
        val keyS = SecretKeySpec(keyAndIV[0], "AES")
        val iv = IvParameterSpec(keyAndIV[1])
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, keyS, iv)
        val recoveredPlaintextBytes = cipher.doFinal(ciphertextBytes)
        return String(recoveredPlaintextBytes, Charsets.UTF_8)
    }

    fun GenerateKeyAndIV(keyLength: Int, ivLength: Int, iterations: Int, salt: ByteArray?,
                         password: ByteArray, md: MessageDigest): Array<ByteArray?> {
        val digestLength = md.digestLength
        // Rounds up to whole digests: with MD5 (16 bytes), key 32 and IV 16, (48 + 15) / 16 * 16 =
        // 48, so the loop below runs three times.
        val requiredLength = (keyLength + ivLength + digestLength - 1) / digestLength * digestLength
        val generatedData = ByteArray(requiredLength)
        var generatedLength = 0
        try {
            md.reset()
            // Repeat process until sufficient data has been generated
            while (generatedLength < keyLength + ivLength) {
                // Digest data (last digest if available, password data, salt if available)
                if (generatedLength > 0)
                    // Chains the blocks: every block after the first starts from the previous
                    // digest, so block 2 = MD5(block 1 + password + salt).
                    md.update(generatedData, generatedLength - digestLength, digestLength)
                md.update(password)
                if (salt != null) md.update(salt, 0, 8)
                md.digest(generatedData, generatedLength, digestLength)

                // additional rounds
                for (i in 1 until iterations) {
                    md.update(generatedData, generatedLength, digestLength)
                    md.digest(generatedData, generatedLength, digestLength)
                }
                generatedLength += digestLength
            }

            // Copy key and IV into separate byte arrays
            val result = arrayOfNulls<ByteArray>(2)
            result[0] = generatedData.copyOfRange(0, keyLength)
            if (ivLength > 0)
                result[1] = generatedData.copyOfRange(keyLength, keyLength + ivLength)
            return result
        } catch (e: DigestException) {
            throw RuntimeException(e)
        } finally {
            // This runs after the key and IV have been copied out, so the returned arrays keep
            // their bytes while the work buffer is zeroed.
            Arrays.fill(generatedData, 0.toByte())
        }
    }
}
