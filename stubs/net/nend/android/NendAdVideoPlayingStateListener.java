// Stand-in for the nend SDK's NendAdVideoPlayingStateListener: playback events of a video ad.
package net.nend.android;

public interface NendAdVideoPlayingStateListener {

    void onStarted(NendAdVideo nendAdVideo);

    void onStopped(NendAdVideo nendAdVideo);

    void onCompleted(NendAdVideo nendAdVideo);
}
