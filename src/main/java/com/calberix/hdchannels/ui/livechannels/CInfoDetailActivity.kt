package com.calberix.hdchannels.ui.livechannels

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast

import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.calberix.hdchannels.BaseActivity
import com.calberix.hdchannels.R
import com.calberix.hdchannels.model.CInfo
import com.calberix.hdchannels.model.Favorites

/**
 * Screen for one channel: plays its stream inline, toggles it as a favorite, and opens the stream
 * in fullscreen.
 */
class CInfoDetailActivity : BaseActivity() {

    /**
     * Set in onCreate from the "CINFO" extra. Reading it earlier throws, since it is lateinit.
     */
    private lateinit var channel: CInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get the channel object that was clicked.
        channel = this.intent.getSerializableExtra("CINFO") as CInfo

        title = "Live - ${channel.name}"

        // Set the content view to the activity_cinfo_detail layout file.
        setContentView(R.layout.activity_cinfo_detail)

        // Setup the video view.
        setupVideoView()

        val linearLayout: LinearLayout = findViewById<LinearLayout>(R.id.linLay)

        // Load the banner ad.
        loadBannerAd(linearLayout)
    }

    fun setupVideoView() {
        startVideo()

        // Setup the favorite button.
        setupFavoriteButton()

        // Setup the click listener for when the user clicks the fullscreen button.
        findViewById<ImageButton>(R.id.fullscreenButton).setOnClickListener {
            // The fullscreen screen opens only once the ad callback runs.
            showAdWithCallback {
                val intent = Intent(this, FullScreenVideoActivity::class.java)
                intent.putExtra("channelUrl", channel.url)
                startActivity(intent)

                // Stops the inline player so it does not play alongside the fullscreen one.
                // onResume loads the stream again on return.
                findViewById<VideoView>(R.id.video_view).stopPlayback()
            }
        }
    }

    /**
     * Also runs after onCreate, so the stream URI is set on first launch and again on every return
     * to this screen.
     */
    override fun onResume() {
        super.onResume()

        startVideo()
    }

    fun startVideo() {
        // Set the video URI.
        findViewById<VideoView>(R.id.video_view).setVideoURI(Uri.parse(channel.url))

        // Dont let ExoMedia handle the audiofocus for the video.
        findViewById<VideoView>(R.id.video_view).setHandleAudioFocus(false)

        // Playback begins only once the stream is prepared, not when the URI is set.
        findViewById<VideoView>(R.id.video_view).setOnPreparedListener {

            // Start playing the video.
            findViewById<VideoView>(R.id.video_view).start()
        }
    }

    private fun setupFavoriteButton() {
        // First setup the button's image by checking if the channel is a favorite.
        setupFavoriteButtonImage(channel)

        // Now setup the click listener for the favorite button.
        setupFavoriteButtonClickListener(channel)
    }

    /**
     * The heart reflects channel.isFavorite as it is when this runs.
     */
    private fun setupFavoriteButtonImage(channel: CInfo) {
        // Check if the channel is already a favorite.
        if (channel.isFavorite) {
            // The channel is already a favorite. Show the filled heart button.
            findViewById<ImageButton>(R.id.favoriteButton).setImageDrawable(getDrawable(R.drawable.ic_favorite_black_24dp))
        } else {
            // The channel is not already a favorite. Show the outline heart button.
            findViewById<ImageButton>(R.id.favoriteButton).setImageDrawable(getDrawable(R.drawable.ic_favorite_border_black_24dp))
        }
    }

    /**
     * Each click picks its branch from channel.isFavorite at that moment. The image is swapped
     * before the Favorites call is made.
     */
    private fun setupFavoriteButtonClickListener(channel: CInfo) {

        // Add a click listener for if the user clicks the favorite button.
        findViewById<ImageButton>(R.id.favoriteButton).setOnClickListener {

            // Check if the channel is already a favorite. If it is than toggle it off. If not than toggle it on.
            if (channel.isFavorite) {
                // The channel is already a favorite so lets remove it from the favorites.

                // First change the favorites image to a non-filled heart.
                findViewById<ImageButton>(R.id.favoriteButton).setImageDrawable(getDrawable(R.drawable.ic_favorite_border_black_24dp))

                // Now unfavorite the channel object.
                Favorites.removeFavorite(channel, this)

                // Show a toast notification telling the user that the channel has been removed from
                // their favorites list.
                val toast = Toast.makeText(this, "You have removed ${channel.name} from your favorite list.", Toast.LENGTH_SHORT)
                toast.show()
            } else {
                // The channel is not already in the user's favorites so let's default to adding it
                // to their favorite list.

                // Change the favorite button's image to a filled heart
                findViewById<ImageButton>(R.id.favoriteButton).setImageDrawable(getDrawable(R.drawable.ic_favorite_black_24dp))

                // Favorite the channel object.
                Favorites.addFavorite(channel, this)

                // Show a toast notification letting the user know that the channel object has been
                // added to their favorite list of channels.
                val toast = Toast.makeText(this, "You have added ${channel.name} to your favorite list.", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }
}
