/*
 * Robolectric tests of small shared pieces: decryption of a random-IV AES message through
 * DataResponse, the ad preference flags and frequency, the blank-or-"null" string check, and the
 * compact date format.
 */
package com.calberix.hdchannels

import android.preference.PreferenceManager
import android.util.Base64
import com.calberix.hdchannels.app.DateUtils
import com.calberix.hdchannels.app.isNullOrBlankOrNullString
import com.calberix.hdchannels.model.AdsPrefs
import com.calberix.hdchannels.model.DataResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.GregorianCalendar
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    @Test
    fun decryptWithCryptLibReadsTextEncryptedWithARandomIv() {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val key = MessageDigest.getInstance("SHA-256").digest("secret".toByteArray())
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        // The IV is put in front of the cipher text before base64, the layout the decryption
        // expects: 16 IV bytes, then the rest. The key is the SHA-256 of the same secret.
        val text = Base64.encodeToString(iv + cipher.doFinal("Cinema One HD".toByteArray()), Base64.DEFAULT)
        assertEquals("Cinema One HD", DataResponse<String>("").decryptWithCryptLib(text, "secret"))
    }

    @Test
    fun prefsFlagsStringCheckAndDateFormat() {
        assertFalse(AdsPrefs.shouldShowPlay())
        AdsPrefs.setShouldShowGameFlag(true)
        assertTrue(AdsPrefs.shouldShowPlay())
        AdsPrefs.saveAdFrequency(5)
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // saveAdFrequency must write to the default shared preferences under KEY_AD_FREQUENCY,
        // which is read here directly.
        assertEquals(5, prefs.getInt("KEY_AD_FREQUENCY", 0))
        assertEquals(listOf(true, true, false, false),
            listOf(" ", "null", "NULL", "Sports").map { it.isNullOrBlankOrNullString() })
        // The format is 12 digits: year, month, day, hour and minute. Calendar month 0 prints as
        // 01, and the 59 seconds are dropped, not rounded up.
        assertEquals("202601050705", DateUtils.toSimpleString(GregorianCalendar(2026, 0, 5, 7, 5, 59).time))
    }
}
