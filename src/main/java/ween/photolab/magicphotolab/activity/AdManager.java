/*
 * Requests ads for the screens: a banner loads straight into the view it is given, while an
 * interstitial is created and loaded by one call and shown later by another. RequsetInterstial
 * must run before ShowInterstial can show anything.
 */
package ween.photolab.magicphotolab.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the screens' banner and interstitial ads.
 */
public class AdManager {

    private InterstitialAd interstitialAd;

    public void RequestBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void RequsetInterstial(Activity activity) {
        // Each call replaces the held interstitial, so a later show only ever sees the latest
        // request.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the interstitial only when one has loaded. */
    public void ShowInterstial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
