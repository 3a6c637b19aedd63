/*
 * Plays the stream URL passed in the "channelUrl" extra, starting playback once the video view
 * reports it is prepared. It couples the player controls with the system bars: hiding the controls
 * hides the bars, and bars reappearing brings the controls back. The shared state is the last
 * system UI visibility, recorded by the window listener and read by the controls listener.
 */
package com.calberix.hdchannels.ui.livechannels

import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.calberix.hdchannels.R

class FullScreenVideoActivity : AppCompatActivity(), OnPreparedListener {
    private val fullScreenListener = FullScreenListener()

    override fun onPrepared() {
        findViewById<VideoView>(R.id.video_view).start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_video)

        // Set up the initial system UI flags and listen for their changes.
        initUiFlags()
        // Without controls no visibility listener is attached, so the bars are never hidden.
        if (findViewById<VideoView>(R.id.video_view).videoControls != null)
            findViewById<VideoView>(R.id.video_view).videoControls?.setVisibilityListener(ControlsVisibilityListener())

        var channelUrl = intent.getStringExtra("channelUrl")
        // Registered before the URI is set, so the listener is already in place when loading
        // begins.
        findViewById<VideoView>(R.id.video_view).setOnPreparedListener(this)
        findViewById<VideoView>(R.id.video_view).setVideoURI(Uri.parse(channelUrl))

        // Dont let ExoMedia handle the audiofocus for the video.
        findViewById<VideoView>(R.id.video_view).setHandleAudioFocus(false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears every flag set by initUiFlags or setUiFlags on the window's decor view.
        window.decorView?.systemUiVisibility = 0
    }

    private fun goFullscreen() {
        setUiFlags(true)
    }

    private fun exitFullscreen() {
        setUiFlags(false)
    }

    private fun initUiFlags() {
        window.decorView?.let {
            it.systemUiVisibility = getStableUiFlags()
            it.setOnSystemUiVisibilityChangeListener(fullScreenListener)
        }
    }

    private fun setUiFlags(fullscreen: Boolean) {
        window.decorView?.let { it.systemUiVisibility = if (fullscreen) getFullscreenUiFlags() else getStableUiFlags() }
    }

    /**
     * The layout flags match the stable set, so only the bars' visibility changes and the content
     * keeps its size.
     */
    private fun getFullscreenUiFlags(): Int {
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LOW_PROFILE
    }

    private fun getStableUiFlags(): Int {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    inner class FullScreenListener : View.OnSystemUiVisibilityChangeListener {

        /**
         * Starts at 0 and holds the raw flags from the latest system callback.
         */
        var lastVisibility: Int = 0

        override fun onSystemUiVisibilityChange(visibility: Int) {
            lastVisibility = visibility
            // When the system bars become visible, show the video controls too.
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                findViewById<VideoView>(R.id.video_view).showControls()
        }
    }

    inner class ControlsVisibilityListener : VideoControlsVisibilityListener {
        override fun onControlsShown() {
            // At 0, such as before any system callback, no flags are restored. After goFullscreen
            // sets hide-navigation and fullscreen, the recorded value is nonzero, so the stable
            // flags come back.
            if (fullScreenListener.lastVisibility != 0)
                exitFullscreen()
        }

        override fun onControlsHidden() {
            goFullscreen()
        }
    }
}
