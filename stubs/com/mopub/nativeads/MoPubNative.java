// Stand-in for the MoPub SDK's MoPubNative: requests native ads for one ad unit, rendered by the
// last registered renderer. makeRequest() answers on the main looper with onNativeLoad(NativeAd),
// or with onNativeFail: NETWORK_NO_FILL for a blank ad unit id, or the code a test or example has
// put in MoPubNative.sNextLoadErrorCode (used by the next makeRequest() of any MoPubNative, then
// reset to null). Nothing is reported after destroy().
// A loaded ad is a StaticNativeAd whose title, text and image URLs are built from the ad unit id;
// once its view is prepared, it reports its impression (in a main-looper task) and a click on the
// view.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MoPubNative {

    /** Test switch: when set, the next makeRequest() fails with this code. */
    public static NativeErrorCode sNextLoadErrorCode;

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private MoPubAdRenderer<?> renderer;
    private boolean destroyed;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer<?> renderer) {
        this.renderer = renderer;
    }

    public void makeRequest(RequestParameters requestParameters) {
        NativeErrorCode errorCode = sNextLoadErrorCode;
        sNextLoadErrorCode = null;
        if (errorCode == null && adUnitId.trim().isEmpty()) {
            errorCode = NativeErrorCode.NETWORK_NO_FILL;
        }
        final NativeErrorCode result = errorCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (result != null) {
                listener.onNativeFail(result);
                return;
            }
            // The content is built here from the ad unit id, where the MoPub SDK would get it from
            // its ad server.
            LoadedAd ad = new LoadedAd();
            String url = "https://example.com/mopub/" + adUnitId;
            ad.setTitle("MoPub ad " + adUnitId);
            ad.setText("An ad for ad unit " + adUnitId);
            ad.setCallToAction("Open");
            ad.setMainImageUrl(url + "/main.png");
            ad.setIconImageUrl(url + "/icon.png");
            ad.setPrivacyInformationIconImageUrl(url + "/privacy.png");
            listener.onNativeLoad(new NativeAd(adUnitId, renderer, ad));
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public interface MoPubNativeNetworkListener {

        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    /** The content of an ad loaded by the stand-in SDK. */
    private static class LoadedAd extends StaticNativeAd {

        @Override
        public void prepare(View view) {
            view.setOnClickListener(v -> notifyAdClicked());
            new Handler(Looper.getMainLooper()).post(this::notifyAdImpressed);
        }

        @Override
        public void clear(View view) {
            view.setOnClickListener(null);
        }

        @Override
        public void destroy() {
        }
    }
}
