// Stand-in for the Google Mobile Ads AdListener: empty callbacks to override.
package com.google.android.gms.ads;

public class AdListener {
    public AdListener() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
