/*
 * Keeps ad settings in the default SharedPreferences of the application context, so
 * ChannelsApplication.onCreate must run first. Config arrives as a JSON string, is stored as is,
 * and is parsed with Gson on every read, with a built-in fallback when nothing is saved. A
 * persistent counter decides which interstitial requests may show an ad.
 */
package com.calberix.hdchannels.model

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.calberix.hdchannels.app.ChannelsApplication

object AdsPrefs {
    private val KEY_AD_FREQUENCY = "KEY_AD_FREQUENCY"
    private val KEY_CONFIG_DATA = "KEY_CONFIG_DATA"
    private val KEY_INTERSTITIAL_COUNT = "KEY_INTERSTITIAL_COUNT"
    private val KEY_SHOW_GAME = "KEY_SHOW_GAME"

    private fun sharedPrefs(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(ChannelsApplication.appContext)
    }

    /**
     * The count is read before it is incremented. With a frequency of 2, counts 0, 1 and 2 give
     * true, false and true; frequency must be positive.
     */
    fun shouldShowInterstitialAd(): Boolean {
        val editor = sharedPrefs().edit()
        val interstitialCount = sharedPrefs().getInt(KEY_INTERSTITIAL_COUNT, 0)
        editor.putInt(KEY_INTERSTITIAL_COUNT, interstitialCount + 1).apply()
        // Both edits use the same editor, and the later put of 0 wins, so after 100 the sequence
        // restarts at 0.
        if (interstitialCount == 100) {
            editor.putInt(KEY_INTERSTITIAL_COUNT, 0).apply()
        }
        return interstitialCount % getAdFrequency() == 0
    }

    fun getAdFrequency(): Int {
        return getConfigData().frequency
    }

    fun saveConfigData(configString: String) {
        sharedPrefs().edit().putString(KEY_CONFIG_DATA, configString).apply()
    }


    /**
     * An empty string means no config was saved. Saved text that is not valid JSON makes Gson
     * throw.
     */
    fun getConfigData(): CryConfig {
        val data = sharedPrefs().getString(KEY_CONFIG_DATA, "")
        return if (data == "")
            CryConfig(false, 2, false, "ca-app-pub-3940256099942544/6300978111",
                    "ca-app-pub-3940256099942544/6300978111", "ca-app-pub-3940256099942544/1033173712")
        else {
            Gson().fromJson(data, CryConfig::class.java)
        }
    }

    fun saveAdFrequency(frequency: Int) {
        sharedPrefs().edit().putInt(KEY_AD_FREQUENCY, frequency).apply()
    }

    /**
     * Stays false until setShouldShowGameFlag stores true.
     */
    fun shouldShowPlay(): Boolean {
        return sharedPrefs().getBoolean(KEY_SHOW_GAME, false)
    }

    fun setShouldShowGameFlag(flag: Boolean) {
        sharedPrefs().edit().putBoolean(KEY_SHOW_GAME, flag).apply()
    }
}
