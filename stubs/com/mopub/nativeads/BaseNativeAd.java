// Stand-in for the MoPub SDK's BaseNativeAd: the content of one native ad, from the SDK or from an
// adapter (CustomEventNative). The ad reports its impression and clicks with notifyAdImpressed()
// and notifyAdClicked() to the listener its host sets (NativeAd does, or a host of an adapter).
package com.mopub.nativeads;

import android.view.View;

public abstract class BaseNativeAd {

    private NativeEventListener nativeEventListener;

    /** Host side: the listener that hears the ad's impression and clicks. */
    public void setNativeEventListener(NativeEventListener nativeEventListener) {
        this.nativeEventListener = nativeEventListener;
    }

    protected final void notifyAdImpressed() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdImpressed();
        }
    }

    protected final void notifyAdClicked() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdClicked();
        }
    }

    /** Called with the ad's view before it is shown. */
    public abstract void prepare(View view);

    /** Called when the view stops showing this ad. */
    public abstract void clear(View view);

    public abstract void destroy();

    public interface NativeEventListener {

        void onAdImpressed();

        void onAdClicked();
    }
}
