// Stand-in for the MoPub SDK's StaticNativeAd: a native ad made of texts and image URLs (and named
// extras), which MoPubStaticNativeAdRenderer puts into its views.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public abstract class StaticNativeAd extends BaseNativeAd {

    private final Map<String, Object> extras = new HashMap<>();
    private String title;
    private String text;
    private String callToAction;
    private String mainImageUrl;
    private String iconImageUrl;
    private String privacyInformationIconImageUrl;

    /**
     * This stub hands out its own map, so a caller's changes stay in the ad; MoPub's
     * StaticNativeAd returns a copy of its extras.
     */
    public final Map<String, Object> getExtras() {
        return extras;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getCallToAction() {
        return callToAction;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final String getMainImageUrl() {
        return mainImageUrl;
    }

    public final void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public final String getIconImageUrl() {
        return iconImageUrl;
    }

    public final void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public final String getPrivacyInformationIconImageUrl() {
        return privacyInformationIconImageUrl;
    }

    public final void setPrivacyInformationIconImageUrl(String privacyInformationIconImageUrl) {
        this.privacyInformationIconImageUrl = privacyInformationIconImageUrl;
    }
}
