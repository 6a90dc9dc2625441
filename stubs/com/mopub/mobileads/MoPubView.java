// Stand-in for the MoPub SDK's MoPubView: a banner view (a FrameLayout) for one ad unit.
// loadAd() answers on the main looper: onBannerLoaded, the view then showing a solid colour at its
// ad size's height and reporting onBannerClicked when clicked; or onBannerFailed: NO_FILL for a
// blank ad unit id, or the code a test or example has put in MoPubView.sNextLoadErrorCode (used by
// the next loadAd() of any MoPubView, then reset to null). Nothing is reported after destroy().
// The view never refreshes by itself.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    /** Test switch: when set, the next loadAd() fails with this code. */
    public static MoPubErrorCode sNextLoadErrorCode;

    private String adUnitId;
    private MoPubAdSize adSize = MoPubAdSize.HEIGHT_50;
    private BannerAdListener bannerAdListener;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(MoPubAdSize adSize) {
        this.adSize = adSize;
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        // The stand-in never refreshes, so there is nothing to turn on or off.
    }

    public void loadAd() {
        MoPubErrorCode errorCode = sNextLoadErrorCode;
        sNextLoadErrorCode = null;
        if (errorCode == null && (adUnitId == null || adUnitId.trim().isEmpty())) {
            errorCode = MoPubErrorCode.NO_FILL;
        }
        final MoPubErrorCode result = errorCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (result != null) {
                bannerAdListener.onBannerFailed(this, result);
                return;
            }
            setBackgroundColor(Color.rgb(0x33, 0x66, 0xcc));
            setMinimumHeight(Math.round(adSize.heightDp * getResources().getDisplayMetrics().density));
            setOnClickListener(v -> bannerAdListener.onBannerClicked(this));
            bannerAdListener.onBannerLoaded(this);
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public enum MoPubAdSize {
        HEIGHT_50(50),
        HEIGHT_250(250);

        final int heightDp;

        MoPubAdSize(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    public interface BannerAdListener {

        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
