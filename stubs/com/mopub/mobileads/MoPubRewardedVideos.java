// Stand-in for the MoPub SDK's MoPubRewardedVideos: the SDK-wide rewarded videos, one per ad unit,
// reporting to the one listener set with setRewardedVideoListener(). loadRewardedVideo() answers on
// the main looper with onRewardedVideoLoadSuccess, or with onRewardedVideoLoadFailure: NO_FILL for
// a blank ad unit id, or the code a test or example has put in
// MoPubRewardedVideos.sNextLoadErrorCode (used by the next load, then reset to null). A loaded unit
// offers one reward, MoPubReward.success("", 0). showRewardedVideo() of a loaded unit reports
// onRewardedVideoStarted, then onRewardedVideoCompleted with that reward, then
// onRewardedVideoClosed, each in its own main-looper task; without a loaded video it reports
// onRewardedVideoPlaybackError (VIDEO_PLAYBACK_ERROR). No screen is shown.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {

    /** Test switch: when set, the next loadRewardedVideo() fails with this code. */
    public static MoPubErrorCode sNextLoadErrorCode;

    private static final MoPubReward REWARD = MoPubReward.success("", 0);
    private static final Set<String> loadedAdUnitIds = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(String adUnitId, MediationSettings... mediationSettings) {
        MoPubErrorCode errorCode = sNextLoadErrorCode;
        sNextLoadErrorCode = null;
        if (errorCode == null && adUnitId.trim().isEmpty()) {
            errorCode = MoPubErrorCode.NO_FILL;
        }
        final MoPubErrorCode result = errorCode;
        post(() -> {
            if (result != null) {
                listener.onRewardedVideoLoadFailure(adUnitId, result);
            } else {
                loadedAdUnitIds.add(adUnitId);
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loadedAdUnitIds.contains(adUnitId);
    }

    public static Set<MoPubReward> getAvailableRewards(String adUnitId) {
        if (!loadedAdUnitIds.contains(adUnitId)) {
            return Collections.emptySet();
        }
        return Collections.singleton(REWARD);
    }

    public static void showRewardedVideo(String adUnitId) {
        if (!loadedAdUnitIds.remove(adUnitId)) {
            post(() -> listener.onRewardedVideoPlaybackError(adUnitId,
                    MoPubErrorCode.VIDEO_PLAYBACK_ERROR));
            return;
        }
        post(() -> listener.onRewardedVideoStarted(adUnitId));
        post(() -> listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), REWARD));
        post(() -> listener.onRewardedVideoClosed(adUnitId));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
