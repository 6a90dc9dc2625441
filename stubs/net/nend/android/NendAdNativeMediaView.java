// Stand-in for the nend SDK's NendAdNativeMediaView: the view that plays a NendAdNativeVideo (a
// FrameLayout of a solid colour; the caller sets its size). The first time it is attached to a
// window with a video set, it reports onStartPlay and then onCompletePlay on the main looper.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class NendAdNativeMediaView extends FrameLayout {

    private NendAdNativeVideo media;
    private NendAdNativeMediaViewListener listener;
    private boolean played;

    public NendAdNativeMediaView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1b, 0x5e, 0x20));
    }

    public void setMedia(NendAdNativeVideo media) {
        this.media = media;
    }

    public void setMediaViewListener(NendAdNativeMediaViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (media == null || played) {
            return;
        }
        played = true;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.onStartPlay(this));
        handler.post(() -> listener.onCompletePlay(this));
    }
}
