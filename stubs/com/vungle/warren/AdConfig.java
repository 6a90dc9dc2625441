// Stand-in for the Vungle SDK's AdConfig: the settings of an ad to play; of them the stand-in uses
// only the ad size (AdSize, in dp) for the view of a VungleNativeAd.
package com.vungle.warren;

public class AdConfig {

    public enum AdSize {
        BANNER(320, 50),
        VUNGLE_MREC(300, 250);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    AdSize adSize;

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        // Concerns full-screen playback, which the stand-in does not do.
    }

    public void setImmersiveMode(boolean immersive) {
        // See setBackButtonImmediatelyEnabled().
    }

    public void setMuted(boolean muted) {
        // The stand-in plays no sound.
    }
}
