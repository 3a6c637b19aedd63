// Stand-in for ExoMedia's VideoControls: only a shown/hidden state that tells its listener.
package com.devbrackets.android.exomedia.ui.widget;

import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;

/**
 * Unlike ExoMedia's VideoControls, this is not a view: no buttons, layout or animation, only a
 * shown flag.
 */
public class VideoControls {
    private boolean visible;
    private VideoControlsVisibilityListener visibilityListener;

    public void setVisibilityListener(VideoControlsVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void show() {
        visible = true;
        if (visibilityListener != null) {
            visibilityListener.onControlsShown();
        }
    }

    public void hide() {
        visible = false;
        if (visibilityListener != null) {
            visibilityListener.onControlsHidden();
        }
    }

    public boolean isVisible() {
        return visible;
    }
}
