// Stand-in for the nend SDK's NendAdView: a banner/rectangle ad view (a FrameLayout of a solid
// colour; the caller sets its size). loadAd() answers on the main looper with onReceiveAd, or with
// onFailedToReceiveAd when a test or example has set NendAdView.sNextLoadErrorCode to a non-zero
// code (used by the next loadAd(), then reset to 0); getNendError() then describes the failure.
// A click on the view reports onClick.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class NendAdView extends FrameLayout {

    /** Test switch: a non-zero value makes the next loadAd() fail with this code. */
    public static int sNextLoadErrorCode;

    public static class NendError {

        private final String message;

        NendError(int code) {
            message = "nend ad load failed (code " + code + ")";
        }

        public String getMessage() {
            return message;
        }
    }

    private NendAdInformationListener listener;
    private NendError nendError;

    /**
     * spotId and apiKey are ignored here, while the real SDK uses them to request its ads.
     */
    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
        setOnClickListener(v -> listener.onClick(this));
    }

    public void setListener(NendAdInformationListener listener) {
        this.listener = listener;
    }

    public NendError getNendError() {
        return nendError;
    }

    public void loadAd() {
        final int errorCode = sNextLoadErrorCode;
        sNextLoadErrorCode = 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (errorCode != 0) {
                nendError = new NendError(errorCode);
                listener.onFailedToReceiveAd(this);
            } else {
                nendError = null;
                listener.onReceiveAd(this);
            }
        });
    }

    public void pause() {
        // The stand-in does not rotate ads, so there is nothing to pause.
    }

    public void resume() {
        // See pause().
    }
}
