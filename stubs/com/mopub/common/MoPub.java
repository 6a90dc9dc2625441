// Stand-in for the MoPub SDK's MoPub: the SDK entry point. initializeSdk() reports
// onInitializationFinished on the main looper; from then on isSdkInitialized() is true.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {

    private static boolean sdkInitialized;

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
            SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sdkInitialized = true;
            listener.onInitializationFinished();
        });
    }
}
