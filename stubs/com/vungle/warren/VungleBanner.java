// Stand-in for the Vungle SDK's VungleBanner: a banner view (a FrameLayout of a solid colour,
// sized from its AdSize). renderAd() reports onAdStart and onAdViewed, destroyAd() reports
// onAdEnd(completed), each on the main looper; a click on the view reports onAdClick.
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VungleBanner extends FrameLayout {

    private final String placementId;
    private final PlayAdCallback callback;

    VungleBanner(Context context, String placementId, AdConfig.AdSize adSize,
            PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(
                Math.round(adSize.width * density), Math.round(adSize.height * density)));
        setBackgroundColor(Color.rgb(0xc6, 0x28, 0x28));
        setOnClickListener(v -> callback.onAdClick(placementId));
    }

    public void renderAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        });
    }

    public void destroyAd() {
        setOnClickListener(null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdEnd(placementId, true, false));
    }
}
