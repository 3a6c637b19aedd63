// Stand-in for ExoMedia's VideoView: a plain black view that keeps the URI and play state; it
// renders no video.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoControls videoControls = new VideoControls();
    private Uri videoUri;
    private OnPreparedListener onPreparedListener;
    private boolean playing;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // A tap toggles the controls, as on a real player.
        setOnClickListener(v -> {
            if (videoControls.isVisible()) {
                videoControls.hide();
            } else {
                videoControls.show();
            }
        });
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        postPreparedIfReady();
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
        postPreparedIfReady();
    }

    /** No audio is played, so there is no focus to handle. */
    public void setHandleAudioFocus(boolean handleAudioFocus) {
    }

    public void start() {
        playing = true;
    }

    public void stopPlayback() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public VideoControls getVideoControls() {
        return videoControls;
    }

    public void showControls() {
        videoControls.show();
    }

    /** Once both a URI and a listener are set, posts one onPrepared to the main thread. */
    private void postPreparedIfReady() {
        final OnPreparedListener listener = onPreparedListener;
        if (videoUri != null && listener != null) {
            handler.post(listener::onPrepared);
        }
    }
}
