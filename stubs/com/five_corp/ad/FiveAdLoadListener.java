// Stand-in for the Five SDK's FiveAdLoadListener: the answer to FiveAdNative.loadAdAsync().
package com.five_corp.ad;

public interface FiveAdLoadListener {

    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdLoadError(FiveAdInterface ad, FiveAdErrorCode errorCode);
}
