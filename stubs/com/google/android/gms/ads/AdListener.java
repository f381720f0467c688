package com.google.android.gms.ads;

/**
 * Stand-in for the ads service's listener, which is not rebuilt here: the callbacks an
 * interstitial reports to. The stand-in InterstitialAd never loads an ad, so none is called.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
