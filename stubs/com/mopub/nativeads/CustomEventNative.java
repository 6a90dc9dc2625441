// Stand-in for the MoPub SDK's CustomEventNative: the base of a native ad adapter that MoPub (the
// host) loads to get a native ad from another network.
// A host drives an adapter this way: loadNativeAd(context, listener, localExtras, serverExtras);
// the adapter answers onNativeAdLoaded(ad) or onNativeAdFailed(code); the host then sets the ad's
// NativeEventListener, makes and fills its view with a renderer that supports the ad (or wraps both
// in a NativeAd), and calls onInvalidate() when done.
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventNative {

    public abstract void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras);

    public abstract void onInvalidate();

    public interface CustomEventNativeListener {

        void onNativeAdLoaded(BaseNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }
}
