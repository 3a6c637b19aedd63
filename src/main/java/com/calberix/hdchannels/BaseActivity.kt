/*
 * Gives each subclass screen an interstitial ad, which is created and loaded in onCreate, plus a
 * helper that adds a banner ad to a LinearLayout. showAdWithCallback either runs a follow-up
 * action at once or stores it in the shared callback field. The ad listener runs and clears that
 * stored action when the ad closes or fails to load, and it requests the next ad each time.
 * initializeAd must run before showAdWithCallback, because the interstitial is lateinit and would
 * throw if it were not yet set.
 */
package com.calberix.hdchannels

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.calberix.hdchannels.model.AdsPrefs

abstract class BaseActivity: AppCompatActivity() {
    private var mAdView: AdView? = null
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Holds a pending action only while an interstitial is on screen; the listener clears it after
     * one call, so each show runs its action at most once.
     */
    private var callback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeAd()
    }

    fun initializeAd() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = AdsPrefs.getConfigData().adInterstitialId
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                // Requesting a fresh ad here keeps one ready for the next showAdWithCallback call;
                // setting callback to null afterwards stops a later close or failure from
                // repeating the same action.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                callback?.invoke()
                callback = null
            }

            override fun onAdFailedToLoad(p0: Int) {
                super.onAdFailedToLoad(p0)
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                callback?.invoke()
                callback = null
            }
        }
    }

    fun loadBannerAd(v:LinearLayout) {
        val mAdView = AdView(this)

        mAdView.adSize = AdSize.SMART_BANNER
        mAdView.adUnitId = AdsPrefs.getConfigData().adBannerId
        mAdView.loadAd(AdRequest.Builder()
                .build())

        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        v.addView(mAdView, params)
    }

    /**
     * Runs the callback at once when AdsPrefs declines the interstitial or it has not loaded yet;
     * otherwise it waits until the listener sees the ad close.
     */
    fun showAdWithCallback(callback: () -> Unit) {
        if(AdsPrefs.shouldShowInterstitialAd() && mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
            this@BaseActivity.callback = callback
        } else {
            callback()
        }
    }
}
