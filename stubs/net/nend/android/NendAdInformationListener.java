// Stand-in for the nend SDK's NendAdInformationListener: the events of a NendAdView.
package net.nend.android;

public interface NendAdInformationListener {

    void onReceiveAd(NendAdView nendAdView);

    void onFailedToReceiveAd(NendAdView nendAdView);

    void onClick(NendAdView nendAdView);

    void onDismissScreen(NendAdView nendAdView);

    void onInformationButtonClick(NendAdView nendAdView);
}
