// Stand-in for the MoPub SDK's BaseAd: the base of an adapter that MoPub (the host) loads to get
// an ad from another network. The adapter reports a load through mLoadListener and what happens to
// the shown ad through mInteractionListener.
// A host drives an adapter this way: checkAndInitializeSdk(activity, adData); then
// setInteractionListener(listener) and load(context, loadListener, adData); after onAdLoaded, a
// banner's view is getAdView(), and a full-screen ad is shown with show(); onInvalidate() when done.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

public abstract class BaseAd {

    protected LoadListener mLoadListener;
    protected InteractionListener mInteractionListener;

    public abstract boolean checkAndInitializeSdk(Activity launcherActivity, AdData adData);

    public abstract String getAdNetworkId();

    public abstract View getAdView();

    public abstract LifecycleListener getLifecycleListener();

    /** The adapter's load, called by load(context, loadListener, adData). */
    protected abstract void load(Context context, AdData adData);

    public abstract void onInvalidate();

    /** Host side: keeps the load listener, then starts the adapter's load. */
    public final void load(Context context, LoadListener loadListener, AdData adData) {
        mLoadListener = loadListener;
        load(context, adData);
    }

    /** Host side: the listener that hears what happens to the ad once it is loaded. */
    public void setInteractionListener(InteractionListener interactionListener) {
        mInteractionListener = interactionListener;
    }

    /** Shows a loaded full-screen ad; adapters of such ads override it. */
    public void show() {
    }

    public interface LoadListener {

        void onAdLoaded();

        void onAdLoadFailed(MoPubErrorCode errorCode);
    }

    public interface InteractionListener {

        void onAdShown();

        void onAdImpression();

        void onAdClicked();

        void onAdComplete(MoPubReward reward);

        void onAdDismissed();

        void onAdFailed(MoPubErrorCode errorCode);
    }
}
