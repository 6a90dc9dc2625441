// Stand-in for the Vungle SDK's LoadAdCallback: the answer to Vungle.loadAd() and
// Banners.loadBanner().
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {

    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
