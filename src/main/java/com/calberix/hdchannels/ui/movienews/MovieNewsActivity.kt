/*
 * Shows the movie news layout with a fixed "Movie News" title and puts a banner ad in the linLay
 * container through BaseActivity's loadBannerAd.
 */
package com.calberix.hdchannels.ui.movienews

import android.os.Bundle
import android.widget.LinearLayout

import com.calberix.hdchannels.BaseActivity
import com.calberix.hdchannels.R

class MovieNewsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_news)
        title = "Movie News"
        loadBannerAd(findViewById<LinearLayout>(R.id.linLay))
    }
}
