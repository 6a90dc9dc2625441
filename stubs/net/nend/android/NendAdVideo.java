// Stand-in for the nend SDK's NendAdVideo: the base of the full-screen video ads (interstitial and
// rewarded). loadAd() answers on the main looper with onLoaded, or with onFailedToLoad when a test
// or example has set NendAdVideo.sNextLoadErrorCode to a non-zero code (used by the next loadAd()
// of any nend video ad, then reset to 0). showAd() reports onShown (playing state onStarted), then
// onCompleted (and onRewarded for a rewarded ad), then onClosed, each in its own main-looper task;
// without a loaded ad it reports onFailedToPlay. No screen is shown.
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NendAdVideo {

    /** Test switch: a non-zero value makes the next loadAd() fail with this code. */
    public static int sNextLoadErrorCode;

    NendAdVideoActionListener actionListener;
    private final NendAdVideoPlayingState playingState = new NendAdVideoPlayingState();
    private boolean loaded;
    private boolean released;

    /**
     * spotId and apiKey are ignored here, while the real SDK uses them to request its ads.
     */
    NendAdVideo(Context context, int spotId, String apiKey) {
    }

    public void setMediationName(String mediationName) {
        // Recorded by the real SDK for its reports; nothing reads it here.
    }

    public void setUserFeature(NendAdUserFeature userFeature) {
        // Used by the real SDK for targeting; nothing reads it here.
    }

    public boolean isLoaded() {
        return loaded;
    }

    public NendAdVideoType getType() {
        return NendAdVideoType.NORMAL;
    }

    public NendAdVideoPlayingState playingState() {
        return playingState;
    }

    public void loadAd() {
        final int errorCode = sNextLoadErrorCode;
        sNextLoadErrorCode = 0;
        post(() -> {
            if (errorCode != 0) {
                actionListener.onFailedToLoad(this, errorCode);
            } else {
                loaded = true;
                actionListener.onLoaded(this);
            }
        });
    }

    public void showAd(Activity activity) {
        if (!loaded) {
            post(() -> actionListener.onFailedToPlay(this));
            return;
        }
        loaded = false;
        post(() -> {
            actionListener.onShown(this);
            if (playingState.listener != null) {
                playingState.listener.onStarted(this);
            }
        });
        post(() -> {
            if (playingState.listener != null) {
                playingState.listener.onCompleted(this);
            }
            onPlayCompleted();
        });
        post(() -> actionListener.onClosed(this));
    }

    /** Called when a show has played to the end; the rewarded ad reports its reward here. */
    void onPlayCompleted() {
    }

    /**
     * Here this only stops callbacks that are still queued, and nothing else is freed.
     */
    public void releaseAd() {
        released = true;
    }

    private void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!released) {
                task.run();
            }
        });
    }
}
