// Stand-in for the Five SDK's FiveAdNative: a native/rectangle ad that is its own view (a
// FrameLayout of a solid colour, 320x180 dp unless the host lays it out otherwise).
// loadAdAsync() goes LOADING, then on the main looper LOADED with onFiveAdLoad, or back to
// NOT_LOADED with onFiveAdLoadError when FiveAd.sNextLoadErrorCode is set (see FiveAd). The first
// time a loaded ad is attached to a window it reports onFiveAdStart and onFiveAdImpression, then
// onFiveAdViewThrough, on the main looper; a click on it reports onFiveAdClick.
package com.five_corp.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FiveAdNative extends FrameLayout implements FiveAdInterface {

    private final String slotId;
    private FiveAdLoadListener loadListener;
    private FiveAdViewEventListener viewEventListener;
    private FiveAdState state = FiveAdState.NOT_LOADED;
    private boolean shown;

    public FiveAdNative(Context context, String slotId) {
        super(context);
        this.slotId = slotId;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(Math.round(320 * density), Math.round(180 * density)));
        setBackgroundColor(Color.rgb(0xef, 0x6c, 0x00));
        setOnClickListener(v -> viewEventListener.onFiveAdClick(this));
    }

    public void setLoadListener(FiveAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setViewEventListener(FiveAdViewEventListener viewEventListener) {
        this.viewEventListener = viewEventListener;
    }

    public void loadAdAsync() {
        final int errorCode = FiveAd.sNextLoadErrorCode;
        FiveAd.sNextLoadErrorCode = 0;
        state = FiveAdState.LOADING;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (errorCode != 0) {
                state = FiveAdState.NOT_LOADED;
                loadListener.onFiveAdLoadError(this, new FiveAdErrorCode(errorCode));
            } else {
                state = FiveAdState.LOADED;
                loadListener.onFiveAdLoad(this);
            }
        });
    }

    public FiveAdState getState() {
        return state;
    }

    @Override
    public String getSlotId() {
        return slotId;
    }

    @Override
    public CreativeType getCreativeType() {
        // Always MOVIE in this stub, whatever was loaded; the Five SDK reports the loaded ad's
        // type.
        return CreativeType.MOVIE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state != FiveAdState.LOADED || shown) {
            return;
        }
        shown = true;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            viewEventListener.onFiveAdStart(this);
            viewEventListener.onFiveAdImpression(this);
        });
        handler.post(() -> viewEventListener.onFiveAdViewThrough(this));
    }
}
