// Stand-in for the MoPub SDK's NativeAd: a loaded native ad (its content, a BaseNativeAd) with the
// renderer that shows it. createAdView() makes the view, prepare() hands it to the content (which
// may then report its impression and clicks), renderAdView() fills it. The content's impression
// and clicks reach the MoPubNativeEventListener with the prepared view.
// A host may also wrap an adapter's ad and renderer in one with the public constructor.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {

    private final String adUnitId;
    private final MoPubAdRenderer<BaseNativeAd> renderer;
    private final BaseNativeAd baseNativeAd;
    private MoPubNativeEventListener eventListener;
    private View adView;

    @SuppressWarnings("unchecked")
    public NativeAd(String adUnitId, MoPubAdRenderer<? extends BaseNativeAd> renderer,
            BaseNativeAd baseNativeAd) {
        this.adUnitId = adUnitId;
        this.renderer = (MoPubAdRenderer<BaseNativeAd>) renderer;
        this.baseNativeAd = baseNativeAd;
        baseNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
            @Override
            public void onAdImpressed() {
                if (eventListener != null) {
                    eventListener.onImpression(adView);
                }
            }

            @Override
            public void onAdClicked() {
                if (eventListener != null) {
                    eventListener.onClick(adView);
                }
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        eventListener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void prepare(View view) {
        adView = view;
        baseNativeAd.prepare(view);
    }

    public void renderAdView(View view) {
        renderer.renderAdView(view, baseNativeAd);
    }

    /** Destroys the content; nothing is reported after this. */
    public void destroy() {
        eventListener = null;
        baseNativeAd.destroy();
    }

    public interface MoPubNativeEventListener {

        void onImpression(View view);

        void onClick(View view);
    }
}
