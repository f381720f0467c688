package com.dravato.PhotoEditor.artisticpencil.share;

import android.app.Application;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The application: holds the interstitial ad shown after a save.
 */
public class MainApplication extends Application {

    private static MainApplication instance;
    public InterstitialAd mInterstitialAd;

    public static MainApplication getInstance() {
        return instance;
    }

    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public boolean isLoaded() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    public void LoadAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.loadAd();
    }

    /**
     * Shows the interstitial and returns true when one is loaded; else returns false.
     */
    public boolean requestNewInterstitial() {
        if (!isLoaded()) {
            return false;
        }
        mInterstitialAd.show();
        return true;
    }
}
