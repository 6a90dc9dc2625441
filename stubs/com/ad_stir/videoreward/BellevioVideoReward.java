// Stand-in for the Bellevio video reward SDK's BellevioVideoReward: one rewarded-video spot of a
// media ID that loads, says whether it can show, and shows, answering its listener on the main
// looper.
package com.ad_stir.videoreward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BellevioVideoReward {
    // Set only by tests and examples: the next load fails (onFailed); reset by that load.
    public static boolean failNextLoad = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mMediaId;
    private final int mSpotNo;
    private BellevioVideoRewardListener mListener;
    private boolean mLoaded = false;

    // Registers the media's spots with the SDK; the stand-in keeps nothing from it.
    public static void init(Activity activity, String mediaId, int[] spotNos) {
    }

    public BellevioVideoReward(Activity activity, String mediaId, int spotNo) {
        mMediaId = mediaId;
        mSpotNo = spotNo;
    }

    public void setBellevioVideoRewardListener(BellevioVideoRewardListener listener) {
        mListener = listener;
    }

    // Fills when the media ID is not blank, unless failNextLoad is set.
    public void load() {
        final boolean fail = failNextLoad;
        failNextLoad = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !fail && mMediaId != null && !mMediaId.trim().isEmpty();
                if (mLoaded) {
                    mListener.onLoad(mSpotNo);
                } else {
                    mListener.onFailed(mSpotNo);
                }
            }
        });
    }

    public boolean canShow() {
        return mLoaded;
    }

    // Plays the loaded video to its end: start, finished, reward, close; without a loaded video,
    // start failed. The video is used up either way.
    public void showRewardVideo() {
        final boolean loaded = mLoaded;
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    mListener.onStartFailed(mSpotNo);
                    return;
                }
                mListener.onStart(mSpotNo);
                mListener.onFinished(mSpotNo);
                mListener.onReward(mSpotNo);
                mListener.onClose(mSpotNo);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mLoaded = false;
    }
}
