// Stand-in for the nend SDK's NendAdNativeVideoLoader: loads native video ads. loadAd() answers on
// the main looper with Callback.onSuccess (a NendAdNativeVideo), or with Callback.onFailure when a
// test or example has set NendAdNativeVideoLoader.sNextLoadErrorCode to a non-zero code (used by the
// next loadAd(), then reset to 0). After releaseLoader() pending answers are dropped.
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NendAdNativeVideoLoader {

    /** Test switch: a non-zero value makes the next loadAd() fail with this code. */
    public static int sNextLoadErrorCode;

    public interface Callback {

        void onSuccess(NendAdNativeVideo nendAdNativeVideo);

        void onFailure(int errorCode);
    }

    private final int spotId;
    private boolean released;

    public NendAdNativeVideoLoader(Context context, int spotId, String apiKey,
            NendAdNativeVideo.VideoClickOption clickOption) {
        this.spotId = spotId;
    }

    public void loadAd(Callback callback) {
        final int errorCode = sNextLoadErrorCode;
        sNextLoadErrorCode = 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (released) {
                return;
            }
            if (errorCode != 0) {
                callback.onFailure(errorCode);
            } else {
                callback.onSuccess(new NendAdNativeVideo(spotId));
            }
        });
    }

    public void releaseLoader() {
        released = true;
    }
}
