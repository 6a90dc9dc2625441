// Stand-in for the AdColony SDK's AdColony: configure() keeps the activity it is given, and
// requestAdView() answers on the main looper with onRequestFilled (an AdColonyAdView made with
// that activity) or, when AdColony has not been configured or a test or example has set
// AdColony.sNextLoadErrorCode to a non-zero value, with onRequestNotFilled. The listener carries
// no error code, so any non-zero value means "not filled"; the switch is reset after use.
package com.adcolony.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdColony {

    /** Test switch: a non-zero value makes the next requestAdView() not filled. */
    public static int sNextLoadErrorCode;

    private static Context context;

    private AdColony() {
    }

    public static void configure(Activity activity, AdColonyAppOptions options, String appId,
            String... zoneIds) {
        context = activity;
    }

    public static String getSDKVersion() {
        // Always this fixed text in this stub; AdColony returns the SDK's version string.
        return "stand-in";
    }

    public static void requestAdView(String zoneId, AdColonyAdViewListener listener,
            AdColonyAdSize size) {
        final int errorCode = sNextLoadErrorCode;
        sNextLoadErrorCode = 0;
        final Context viewContext = context;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (errorCode != 0 || viewContext == null) {
                listener.onRequestNotFilled(new AdColonyZone());
            } else {
                listener.onRequestFilled(new AdColonyAdView(viewContext, zoneId, size, listener));
            }
        });
    }
}
