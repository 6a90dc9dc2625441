/*
 * Wraps an AdfurikunBanner as a MoPub BaseAd so MoPub can load and display it as a banner. load
 * reads the "appid" extra, builds a 320x50 dp banner, attaches two listeners and starts the load.
 * The load listener starts playback and reports success or NO_FILL to mLoadListener. The video
 * listener passes impressions and clicks to mInteractionListener. onInvalidate removes the banner
 * and clears appId and both listeners, so the next load builds fresh ones.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.view.View
import com.mopub.common.LifecycleListener
import com.mopub.mobileads.AdData
import com.mopub.mobileads.BaseAd
import com.mopub.mobileads.MoPubErrorCode

class AdfurikunMoPubBanner : BaseAd() {
    private val logTag = AdfurikunMoPubBanner::class.java.simpleName

    /**
     * Written by both checkAndInitializeSdk and load from the "appid" extra; null before either
     * runs and after onInvalidate.
     */
    private var appId: String? = null
    /**
     * Assigned at the end of load and read by the load callback and getAdView; null before load,
     * after a configuration failure and after onInvalidate.
     */
    private var banner: AdfurikunBanner? = null

    private var bannerLoadListener: AdfurikunBannerLoadListener? = null
    /**
     * Built on the first call and returned on every later call until onInvalidate clears the
     * field.
     */
    private fun getBannerLoadListener(): AdfurikunBannerLoadListener {
        if (bannerLoadListener == null) {
            bannerLoadListener = object : AdfurikunBannerLoadListener {
                override fun onBannerLoadFinish(adInfo: AdfurikunBannerAdInfo?, appId: String?) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunBannerLoadListener.onBannerLoadFinish appId=$appId")
                    // A null adInfo and a missing view both end as NO_FILL, so MoPub sees a single
                    // failure code for either case.
                    if (adInfo != null) {
                        // The banner is started only when the load produced its view.
                        if (banner?.bannerView != null) {
                            banner?.play()
                            mLoadListener?.onAdLoaded()
                        } else {
                            mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                        }
                    } else {
                        mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                    }
                }

                // Every load error maps to NO_FILL whatever its code; the code is only logged.
                override fun onBannerLoadError(error: AdfurikunMovieError?, appId: String?) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunBannerLoadListener.onBannerLoadError appId=$appId, errorCode=${error?.errorCode }")
                    mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                }
            }
        }
        return bannerLoadListener!!
    }

    private var bannerVideoListener: AdfurikunBannerVideoListener? = null
    private fun getBannerVideoListener(): AdfurikunBannerVideoListener {
        if (bannerVideoListener == null) {
            bannerVideoListener = object : AdfurikunBannerVideoListener {
                override fun onBannerViewPlayStart(appId: String?) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunBannerVideoListener.onBannerViewPlayStart appId=$appId")
                    // The impression is reported when playback starts, not when the load finishes.
                    mInteractionListener?.onAdImpression()
                }

                // Finish and failure of playback are only logged; MoPub is not told of either.
                override fun onBannerViewPlayFinish(appId: String?, isVideoAd: Boolean) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunBannerVideoListener.onBannerViewPlayFinish appId=$appId")
                }

                override fun onBannerViewPlayFail(appId: String?, error: AdfurikunMovieError?) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunBannerVideoListener.onBannerViewPlayFail appId=$appId, errorCode=${error?.errorCode }")
                }

                override fun onBannerViewClicked(appId: String?) {
                    LogUtil.debug("adfurikun", "$logTag: AdfurikunBannerVideoListener.onBannerViewClicked appId=$appId")
                    mInteractionListener?.onAdClicked()
                }
            }
        }
        return bannerVideoListener!!
    }

    /**
     * Returns true only when the extras are non-empty and hold a non-blank "appid"; for example
     * {"appid": " "} gives false. Stores appId as a side effect.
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
     * Null until load has created a banner, and also while the banner has no view.
     */
    override fun getAdView(): View? {
        return banner?.bannerView
    }

    /**
     * No lifecycle listener is given, so MoPub forwards no Activity lifecycle events to this
     * adapter.
     */
    override fun getLifecycleListener(): LifecycleListener? {
        return null
    }

    /**
     * Configuration problems fail at once with ADAPTER_CONFIGURATION_ERROR before any banner
     * exists; ad availability is reported later, through the load listener.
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

        // Fixed 320x50 dp banner size, converted to pixels for this context.
        val w = Util.convertDpToPx(context, 320)
        val h = Util.convertDpToPx(context, 50)
        // A context that is not an Activity is passed on as null.
        val newBanner = AdfurikunBanner(context as? Activity, appId, w, h)
        LogUtil.debug("adfurikun", "$logTag: AdfurikunBanner init")
        // Both listeners are attached before load() so that its outcome reaches them.
        newBanner.setAdfurikunBannerLoadListener(getBannerLoadListener())
        newBanner.setAdfurikunBannerVideoListener(getBannerVideoListener())
        newBanner.load()
        banner = newBanner
    }

    /**
     * Nulling the listener fields makes the getters build new objects on the next load.
     */
    override fun onInvalidate() {
        banner?.remove()
        banner = null
        appId = null
        bannerLoadListener = null
        bannerVideoListener = null
    }
}
