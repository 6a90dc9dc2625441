// Stand-in for the Bellevio video reward SDK's BellevioVideoRewardListener: what one spot reports
// about its load and its show, each with the spot number.
package com.ad_stir.videoreward;

public interface BellevioVideoRewardListener {
    void onLoad(int spot_no);

    void onFailed(int spot_no);

    void onStart(int spot_no);

    void onStartFailed(int spot_no);

    void onFinished(int spot_no);

    void onReward(int spot_no);

    void onRewardCanceled(int spot_no);

    void onClose(int spot_no);
}
