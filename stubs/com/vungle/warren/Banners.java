// Stand-in for the Vungle SDK's Banners: loadBanner() answers like Vungle.loadAd() (same test
// switch, Vungle.sNextLoadErrorCode), and getBanner() hands out a VungleBanner made with the
// context given to Vungle.init().
package com.vungle.warren;

public class Banners {

    private Banners() {
    }

    public static void loadBanner(String placementId, AdConfig.AdSize adSize,
            LoadAdCallback callback) {
        Vungle.load(placementId, callback);
    }

    public static VungleBanner getBanner(String placementId, AdConfig.AdSize adSize,
            PlayAdCallback callback) {
        return new VungleBanner(Vungle.context, placementId, adSize, callback);
    }
}
