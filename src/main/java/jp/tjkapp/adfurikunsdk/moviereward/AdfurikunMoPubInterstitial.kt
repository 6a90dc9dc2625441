/*
 * Wraps an AdfurikunInter full-screen ad as a MoPub BaseAd interstitial. load reads the "appid"
 * extra, creates the ad with one listener, calls onResume and then load, and keeps the instance
 * for show. The listener turns prepare results into mLoadListener calls. It turns play start,
 * close and click into mInteractionListener calls, but only for callbacks whose InterData app id
 * equals the stored appId. show plays only when the ad reports it is prepared. onInvalidate
 * destroys the ad and clears appId and the listener, so callbacks that arrive later are dropped.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.view.View
import com.mopub.common.LifecycleListener
import com.mopub.mobileads.AdData
import com.mopub.mobileads.BaseAd
import com.mopub.mobileads.MoPubErrorCode

class AdfurikunMoPubInterstitial: BaseAd() {
    private val logTag = AdfurikunMoPubInterstitial::class.java.simpleName

    /**
     * Also acts as the guard for every listener callback: once onInvalidate sets it to null, load
     * results and interaction events are no longer forwarded.
     */
    private var appId: String? = null
    private var interstitial: AdfurikunInter? = null
    private var interListener: AdfurikunInterListener? = null
    private fun getInterListener(): AdfurikunInterListener {
        if (interListener == null) {
            interListener = object : AdfurikunInterListener {
                // isManualMode is ignored; success is reported only while appId is non-blank.
                override fun onPrepareSuccess(isManualMode: Boolean) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onPrepareSuccess")
                    if (!appId.isNullOrBlank()) {
                        mLoadListener?.onAdLoaded()
                    }
                }

                // Any prepare failure becomes NO_FILL; the error code is only logged.
                override fun onPrepareFailure(error: AdfurikunMovieError?) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onPrepareFailure errorCode=${error?.errorCode }")
                    if (!appId.isNullOrBlank()) {
                        mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                    }
                }

                override fun onStartShowing(data: InterData) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onStartShowing appId=${data.adfurikunAppId}")
                }

                override fun onStartPlaying(data: InterData) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onStartPlaying appId=${data.adfurikunAppId}")
                    // Shown and impression are both sent at play start. A callback carrying a
                    // different app id, for example one from another placement, is ignored.
                    if (!appId.isNullOrBlank() && appId == data.adfurikunAppId) {
                        mInteractionListener?.onAdShown()
                        mInteractionListener?.onAdImpression()
                    }
                }

                // This callback and onFailedPlaying, like onStartShowing, are only logged.
                override fun onFinishedPlaying(data: InterData) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onFinishedPlaying appId=${data.adfurikunAppId}")
                }

                override fun onFailedPlaying(data: InterData) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onFailedPlaying appId=${data.adfurikunAppId}")
                }

                override fun onAdClose(data: InterData) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onAdClose appId=${data.adfurikunAppId}")
                    // Dismissal is reported only for the matching app id.
                    if (!appId.isNullOrBlank() && appId == data.adfurikunAppId) {
                        mInteractionListener?.onAdDismissed()
                    }
                }

                override fun onClick(data: InterData) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunListener.onClick appId=${data.adfurikunAppId}")
                    if (!appId.isNullOrBlank() && appId == data.adfurikunAppId) {
                        mInteractionListener?.onAdClicked()
                    }
                }
            }
        }
        return interListener!!
    }

    /**
     * Same rule as the banner: true only for non-empty extras with a non-blank "appid", which is
     * stored as a side effect.
     */
    override fun checkAndInitializeSdk(launcherActivity: Activity, adData: AdData): Boolean {
        val extras = adData.extras
        if (extras.isEmpty()) {
            LogUtil.debug("adfurikun", "$logTag: checkAndInitializeSdk No extras provided")
            return false
        }
        appId = if (extras.containsKey("appid")) extras["appid"] else null
        return appId?.isNotBlank() == true
    }

    override fun getAdNetworkId(): String {
        return appId ?: ""
    }

    /**
     * An interstitial gives MoPub no view to place.
     */
    override fun getAdView(): View? {
        return null
    }

    override fun getLifecycleListener(): LifecycleListener? {
        return null
    }

    /**
     * A missing or blank "appid" fails at once with ADAPTER_CONFIGURATION_ERROR; no-fill arrives
     * later through onPrepareFailure.
     */
    override fun load(context: Context, adData: AdData) {
        val extras = adData.extras
        if (extras.isEmpty()) {
            LogUtil.debug("adfurikun", "$logTag: load No extras provided")
            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
            return
        }
        appId = if (extras.containsKey("appid")) extras["appid"] else null
        if (appId.isNullOrBlank()) {
            LogUtil.debug("adfurikun", "$logTag: load No extras provided")
            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
            return
        }

        // The app id comes first here, and a non-Activity context becomes null.
        val newInterstitial = AdfurikunInter(appId, context as? Activity)
        LogUtil.debug("adfurikun", "$logTag: AdfurikunInter init")
        newInterstitial.setAdfurikunInterListener(getInterListener())
        // onResume is called once by hand before load; because getLifecycleListener returns null,
        // no later Activity lifecycle events are forwarded to the ad.
        newInterstitial.onResume()
        newInterstitial.load()
        interstitial = newInterstitial
    }

    override fun onInvalidate() {
        // The instance is destroyed before the references are cleared, so the next load starts
        // from a new AdfurikunInter.
        interstitial?.onDestroy()
        interstitial = null
        appId = null
        interListener = null
    }

    override fun show() {
        // The base class runs first. A null interstitial also takes the failure branch, because
        // the check compares with true.
        super.show()

        // When nothing is prepared, the show fails.
        if (interstitial?.isPrepared() == true) {
            interstitial?.play()
        } else {
            mInteractionListener?.onAdFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR)
        }
    }
}
