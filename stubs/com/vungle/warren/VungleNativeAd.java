// Stand-in for the Vungle SDK's VungleNativeAd: an in-feed (MREC) ad. renderNativeView() gives its
// view (a FrameLayout of a solid colour, sized from the AdConfig's AdSize, MREC when none) and
// reports onAdStart and onAdViewed; finishDisplayingAd() reports onAdEnd(completed); each on the
// main looper. A click on the view reports onAdClick.
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VungleNativeAd {

    private final Context context;
    private final String placementId;
    private final AdConfig.AdSize adSize;
    private final PlayAdCallback callback;
    private View view;

    VungleNativeAd(Context context, String placementId, AdConfig adConfig,
            PlayAdCallback callback) {
        this.context = context;
        this.placementId = placementId;
        this.adSize = adConfig != null && adConfig.adSize != null
                ? adConfig.adSize : AdConfig.AdSize.VUNGLE_MREC;
        this.callback = callback;
    }

    public View renderNativeView() {
        float density = context.getResources().getDisplayMetrics().density;
        view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                Math.round(adSize.width * density), Math.round(adSize.height * density)));
        view.setBackgroundColor(Color.rgb(0xad, 0x14, 0x57));
        view.setOnClickListener(v -> callback.onAdClick(placementId));
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        });
        return view;
    }

    public void setAdVisibility(boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void finishDisplayingAd() {
        if (view != null) {
            view.setOnClickListener(null);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdEnd(placementId, true, false));
    }
}
