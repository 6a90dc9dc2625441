// Stand-in for the nend SDK's NendAdNativeVideo: a loaded native video ad (landscape, with a
// title and description made from its spot id), shown through a NendAdNativeMediaView.
package net.nend.android;

import android.view.View;

import java.util.List;

public class NendAdNativeVideo {

    public enum VideoClickOption {
        FullScreen(0),
        LP(1);

        private final int value;

        VideoClickOption(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    private final int spotId;

    NendAdNativeVideo(int spotId) {
        this.spotId = spotId;
    }

    public boolean hasVideo() {
        return true;
    }

    /** 1 for a portrait video, 2 for a landscape one. */
    public int getVideoOrientation() {
        // This stub always reports landscape, while the nend SDK reports the orientation of the
        // loaded video.
        return 2;
    }

    public String getTitleText() {
        return "nend native video " + spotId;
    }

    public String getDescriptionText() {
        return "nend native video ad for spot " + spotId;
    }

    public void setMutePlayingFullscreen(boolean mute) {
        // The stand-in plays no sound.
    }

    public void registerInteractionViews(List<View> views) {
        // The callers listen to no click of these views, so the stand-in leaves them alone.
    }

    public void deactivate() {
        // Nothing is held that needs stopping.
    }
}
