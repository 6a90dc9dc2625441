// Stand-in for the nend SDK's NendAdNativeMediaViewListener: playback events of a
// NendAdNativeMediaView.
package net.nend.android;

public interface NendAdNativeMediaViewListener {

    void onStartPlay(NendAdNativeMediaView nendAdNativeMediaView);

    void onStopPlay(NendAdNativeMediaView nendAdNativeMediaView);

    void onCompletePlay(NendAdNativeMediaView nendAdNativeMediaView);

    void onOpenFullScreen(NendAdNativeMediaView nendAdNativeMediaView);

    void onCloseFullScreen(NendAdNativeMediaView nendAdNativeMediaView);

    void onError(int errorCode, String errorMessage);
}
