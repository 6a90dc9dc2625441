// Stand-in for the Vungle SDK's Vungle: init() keeps the context it is given and reports
// onSuccess on the main looper, and only from then on isInitialized() is true. loadAd() (and
// Banners.loadBanner()) answer on the main looper with onAdLoad, or with onError carrying a
// VungleException of the given code when a test or example has set Vungle.sNextLoadErrorCode to a
// non-zero code (used by the next load, then reset to 0). getNativeAd() hands out a VungleNativeAd
// whose view is made with the init() context.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

public class Vungle {

    /** Test switch: a non-zero value makes the next load (loadAd or loadBanner) fail with this code. */
    public static int sNextLoadErrorCode;

    static Context context;
    private static boolean initialized;

    private Vungle() {
    }

    /**
     * This stub ignores appId and always reports onSuccess, while the Vungle SDK can answer init()
     * with onError.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        Vungle.context = context;
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        load(placementId, callback);
    }

    static void load(String placementId, LoadAdCallback callback) {
        final int errorCode = sNextLoadErrorCode;
        sNextLoadErrorCode = 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (errorCode != 0) {
                callback.onError(placementId, new VungleException(errorCode));
            } else {
                callback.onAdLoad(placementId);
            }
        });
    }

    public static VungleNativeAd getNativeAd(String placementId, AdConfig adConfig,
            PlayAdCallback callback) {
        return new VungleNativeAd(context, placementId, adConfig, callback);
    }
}
