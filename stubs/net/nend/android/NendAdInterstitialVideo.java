// Stand-in for the nend SDK's NendAdInterstitialVideo: an interstitial video ad (see NendAdVideo
// for how it loads and shows, and for its test switch).
package net.nend.android;

import android.content.Context;

public class NendAdInterstitialVideo extends NendAdVideo {

    public NendAdInterstitialVideo(Context context, int spotId, String apiKey) {
        super(context, spotId, apiKey);
    }

    public void setActionListener(NendAdVideoActionListener listener) {
        actionListener = listener;
    }

    public void setMuteStartPlaying(boolean mute) {
        // The stand-in plays no sound.
    }
}
