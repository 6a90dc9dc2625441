// Stand-in for the nend SDK's NendAdRewardedActionListener: a video ad's events plus the reward.
package net.nend.android;

public interface NendAdRewardedActionListener extends NendAdVideoActionListener {

    void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem nendAdRewardItem);
}
