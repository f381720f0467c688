package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads service's interstitial, which is not rebuilt here. There is no ad server,
 * so no ad ever loads: isLoaded() stays false and show() has nothing to show.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd() {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener adListener) {
    }
}
