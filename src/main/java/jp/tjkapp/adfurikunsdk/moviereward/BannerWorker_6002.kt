/*
 * Connects AdColony banner and rectangle ads to BannerWorker. initWorker configures the AdColony
 * SDK from the network options. preload requests an ad view through one listener that is created
 * lazily and then reused. When the request is filled, the listener stores the view and reports
 * success; when it is not, it reports no fill. isPrepared, play and getNativeAdView all depend on
 * that stored view, and destroy releases it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyZone

open class BannerWorker_6002 : BannerWorker() {

    /**
     * Set in initWorker; preload cannot request an ad while it is null or blank.
     */
    private var zoneId: String? = null
    private var allZones: Array<String>? = null
    private var mBannerView: AdColonyAdView? = null
    private var mAdListener: AdColonyAdViewListener? = null

    override fun getAdNetworkKey(): String
        = "6002"

    override fun getAdNetworkName(): String
        = "AdColony"

    override fun initWorker() {
        LogUtil.debug("adfurikun", getLogPrefix() + ": init")

        // Without a current activity the method returns silently, with no failure notice.
        getCurrentActivity()?.also { activity ->

            adNetworkOptions()?.also { bundle ->

                bundle.getString("app_id")?.also { adfAppId ->

                    val options = AdColonyAppOptions()
                    var isSetUpAdColony = false

                    // all_zones takes priority; zone_id is used only when all_zones is missing or
                    // empty.
                    allZones = adNetworkOptions()?.getStringArray("all_zones")
                    if (allZones?.isNotEmpty() == true) {
                        AdColony.configure(activity, options, adfAppId, *allZones!!)
                        isSetUpAdColony = true
                    }

                    zoneId = adNetworkOptions()?.getString("zone_id")
                    if (!isSetUpAdColony && !(zoneId.isNullOrBlank())) {
                        AdColony.configure(activity, options, adfAppId, zoneId!!)
                        isSetUpAdColony = true
                    }

                    mSdkVersion = AdColony.getSDKVersion()
                    LogUtil.debug("adfurikun", getLogPrefix() + ": >>>>>> sdk_version:" + mSdkVersion)

                    // This runs only when neither zone source was usable, but the SDK version has
                    // already been recorded by then.
                    if (!isSetUpAdColony) {
                        val errorMsg = getLogPrefix() + ": init is failed. zone_id & all_zones is empty"
                        LogUtil.debug_e("adfurikun", errorMsg)
                        notifyInitFailure(errorMsg)
                    }
                    // The return keeps the app_id failure below from also being reported.
                    return
                }
            }

            // Reached when the network options or app_id are missing.
            val errorMsg = getLogPrefix() + ": init is failed. app_id is empty"
            LogUtil.debug_e("adfurikun", errorMsg)
            notifyInitFailure(errorMsg)
        }
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        return options?.run {
            try {
                // Both app_id and zone_id must be valid; a null bundle or any exception gives
                // false.
                isAdNetworkParamsValid(getString("app_id")) && isAdNetworkParamsValid(getString("zone_id"))
            } catch (e: Exception) {
                false
            }
        } ?: false
    }

    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), "com.adcolony.sdk.AdColony")
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isPrepared(): Boolean {
        // True only after onRequestFilled has stored a view, and until destroy clears it.
        val prepared = (mBannerView != null)
        LogUtil.debug("adfurikun", getLogPrefix() + ": try isPrepared: " + prepared)
        return prepared
    }

    override fun play() {
        if (mBannerView != null) {
            // Repeated play calls while playing do not create another viewable checker.
            if (!isPlaying()) {
                setPlaying(true)
                createViewableChecker()
            }
        } else {
            // Without a loaded view, play reports a playback failure instead.
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun destroy() {
        // The base class is torn down first; the view is then destroyed and cleared, so isPrepared
        // returns false afterwards.
        super.destroy()
        mBannerView?.destroy()
        mBannerView = null
    }

    override fun preload() {

        if (mIsLoading) {
            LogUtil.debug("adfurikun", getLogPrefix() + ": preload - already loading... skip")
        } else {
            zoneId?.also { zoneId ->

                if (zoneId.isNotBlank()) {
                    super.preload()

                    // Set before the request so that a second preload during the request is
                    // skipped.
                    mIsLoading = true
                    AdColony.requestAdView(zoneId, adListener,
                            if (isRectangle()) AdColonyAdSize.MEDIUM_RECTANGLE else AdColonyAdSize.BANNER)
                    return
                }
            }
            // Reached when zoneId is null or blank, so no request is made.
            LogUtil.debug("adfurikun", getLogPrefix() + ": preload - zone_id is null. can not init")
        }
    }

    val adListener: AdColonyAdViewListener
        get() {
            // Created on first access and kept, so every request uses the same listener instance.
            mAdListener = mAdListener ?: object : AdColonyAdViewListener() {

                override fun onClicked(ad: AdColonyAdView?) {
                    super.onClicked(ad)
                    LogUtil.debug("adfurikun", getLogPrefix() + ": onClicked")
                    notifyClick()
                }

                override fun onClosed(ad: AdColonyAdView?) {
                    super.onClosed(ad)
                    LogUtil.debug("adfurikun", getLogPrefix() + ": onClosed")
                }

                override fun onLeftApplication(ad: AdColonyAdView?) {
                    super.onLeftApplication(ad)
                    LogUtil.debug("adfurikun", getLogPrefix() + ": onLeftApplication")
                }

                override fun onOpened(ad: AdColonyAdView?) {
                    super.onOpened(ad)
                    LogUtil.debug("adfurikun", getLogPrefix() + ": onOpened")
                }

                override fun onRequestFilled(adColonyAdView: AdColonyAdView) {
                    LogUtil.debug("adfurikun", getLogPrefix() + ": onRequestFilled")

                    // This view is the one that isPrepared, play and getNativeAdView use.
                    mBannerView = adColonyAdView

                    val info =
                            if (isRectangle())
                                // The info is built from the zone id of the returned view, not
                                // from the configured zoneId field.
                                AdfurikunRectangleAdInfo(this@BannerWorker_6002, getAdNetworkKey(), adColonyAdView.zoneId)
                            else
                                AdfurikunBannerAdInfo(this@BannerWorker_6002, getAdNetworkKey(), adColonyAdView.zoneId)

                    notifyLoadSuccess(info)
                }

                override fun onRequestNotFilled(zone: AdColonyZone?) {
                    super.onRequestNotFilled(zone)
                    LogUtil.debug("adfurikun", getLogPrefix() + ": onRequestNotFilled")

                    // The no fill is reported both to the tracker and to the load-failure
                    // callback.
                    sendLoadFail(getAdNetworkKey(), errorMessage = "no fill")
                    notifyLoadFail(AdNetworkError(getAdNetworkKey(), errorMessage = "no fill"))
                }
            }
            return mAdListener as AdColonyAdViewListener
        }

    override fun getNativeAdView(): View? {
        return mBannerView
    }
}
