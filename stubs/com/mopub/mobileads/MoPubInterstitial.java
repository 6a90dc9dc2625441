// Stand-in for the MoPub SDK's MoPubInterstitial: a full-screen ad for one ad unit. load() answers
// on the main looper with onInterstitialLoaded, or with onInterstitialFailed: NO_FILL for a blank
// ad unit id, or the code a test or example has put in MoPubInterstitial.sNextLoadErrorCode (used
// by the next load() of any interstitial, then reset to null). show() of a loaded ad reports
// onInterstitialShown, then onInterstitialDismissed, each in its own main-looper task; without a
// loaded ad it does nothing. No screen is shown.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

    /** Test switch: when set, the next load() fails with this code. */
    public static MoPubErrorCode sNextLoadErrorCode;

    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        MoPubErrorCode errorCode = sNextLoadErrorCode;
        sNextLoadErrorCode = null;
        if (errorCode == null && adUnitId.trim().isEmpty()) {
            errorCode = MoPubErrorCode.NO_FILL;
        }
        final MoPubErrorCode result = errorCode;
        post(() -> {
            if (result != null) {
                listener.onInterstitialFailed(this, result);
            } else {
                ready = true;
                listener.onInterstitialLoaded(this);
            }
        });
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        post(() -> listener.onInterstitialShown(this));
        post(() -> listener.onInterstitialDismissed(this));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface InterstitialAdListener {

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
