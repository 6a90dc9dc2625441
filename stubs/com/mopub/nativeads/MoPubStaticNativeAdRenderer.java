// Stand-in for the MoPub SDK's MoPubStaticNativeAdRenderer: renders a StaticNativeAd into the
// layout of its ViewBinder (inflated by createAdView), filling the bound title, text and
// call-to-action TextViews and the main image, icon and privacy icon ImageViews (see
// NativeRendererHelper for how images are shown).
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer<StaticNativeAd> {

    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, StaticNativeAd ad) {
        NativeRendererHelper.addText(view.findViewById(viewBinder.titleId), ad.getTitle());
        NativeRendererHelper.addText(view.findViewById(viewBinder.textId), ad.getText());
        NativeRendererHelper.addText(view.findViewById(viewBinder.callToActionId),
                ad.getCallToAction());
        NativeRendererHelper.addImage(view.findViewById(viewBinder.mainImageId),
                ad.getMainImageUrl());
        NativeRendererHelper.addImage(view.findViewById(viewBinder.iconImageId),
                ad.getIconImageUrl());
        NativeRendererHelper.addImage(view.findViewById(viewBinder.privacyInformationIconImageId),
                ad.getPrivacyInformationIconImageUrl());
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return nativeAd instanceof StaticNativeAd;
    }
}
