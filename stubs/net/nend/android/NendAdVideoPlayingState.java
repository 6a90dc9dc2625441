// Stand-in for the nend SDK's video playing state (NendAdVideo.playingState()): holds the listener
// that NendAdVideo.showAd() reports playback start and completion to.
package net.nend.android;

public class NendAdVideoPlayingState {

    NendAdVideoPlayingStateListener listener;

    NendAdVideoPlayingState() {
    }

    public void setPlayingStateListener(NendAdVideoPlayingStateListener listener) {
        this.listener = listener;
    }
}
