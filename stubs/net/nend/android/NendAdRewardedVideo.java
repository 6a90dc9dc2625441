// Stand-in for the nend SDK's NendAdRewardedVideo: a rewarded video ad, which reports onRewarded
// when a show plays to the end (see NendAdVideo for how it loads and shows, and for its test
// switch).
package net.nend.android;

import android.content.Context;

public class NendAdRewardedVideo extends NendAdVideo {

    private NendAdRewardedActionListener rewardedListener;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        super(context, spotId, apiKey);
    }

    public void setActionListener(NendAdRewardedActionListener listener) {
        actionListener = listener;
        rewardedListener = listener;
    }

    @Override
    void onPlayCompleted() {
        rewardedListener.onRewarded(this, new NendAdRewardItem());
    }
}
