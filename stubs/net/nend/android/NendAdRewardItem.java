// Stand-in for the nend SDK's NendAdRewardItem: the reward handed to onRewarded (the callers read
// nothing from it).
package net.nend.android;

public class NendAdRewardItem {

    NendAdRewardItem() {
    }
}
