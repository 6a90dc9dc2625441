// Stand-in for the Five SDK's FiveAd: initialize() makes the singleton at once and marks the SDK
// initialised on the main looper, so isInitialized() turns true only after the caller's current
// task. Holds the test switch FiveAd.sNextLoadErrorCode: a non-zero code makes the next
// FiveAdNative.loadAdAsync() fail with it (then it is reset to 0).
package com.five_corp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FiveAd {

    /** Test switch: a non-zero value makes the next FiveAdNative.loadAdAsync() fail with this code. */
    public static int sNextLoadErrorCode;

    private static FiveAd singleton;
    private static boolean initialized;

    private FiveAd() {
    }

    public static void initialize(Context context, FiveAdConfig config) {
        singleton = new FiveAd();
        new Handler(Looper.getMainLooper()).post(() -> initialized = true);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static FiveAd getSingleton() {
        return singleton;
    }

    public int getVersion() {
        // Always 0 in this stub; the Five SDK returns its version.
        return 0;
    }
}
