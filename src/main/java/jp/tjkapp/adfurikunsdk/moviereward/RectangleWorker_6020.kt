/*
 * Loads and shows a rectangle banner through the MoPub SDK, using the ad unit id taken from the
 * network options. initWorker reads that id and starts the SDK once; preload then builds a new
 * MoPubView and keeps it as mLoadingView. When a matching banner reports a load, the shared
 * listener moves it into mRectangleView and tells the base class it succeeded. isPrepared, play
 * and getNativeAdView all depend on mRectangleView being set. destroy and each new preload release
 * both views.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View

import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

class RectangleWorker_6020(): RectangleWorker() {
    companion object {
        const val KEY_AD_UNIT_ID = "ad_unit_id"
    }

    /**
     * Holds the banner whose load finished; it stays null until onBannerLoaded accepts a banner
     * and is cleared again by destroy or the next preload.
     */
    private var mRectangleView: MoPubView? = null
    /**
     * Holds the view that preload created while its load is still pending.
     */
    private var mLoadingView: MoPubView? = null
    private var bannerAdListener: MoPubView.BannerAdListener? = null
    /**
     * Set by initWorker; while it is null or blank, preload returns without loading anything.
     */
    private var mAdUnitId: String? = null

    /**
     * Creates one listener the first time it is read and reuses it for every view that preload
     * builds.
     */
    private val obtainBannerAdListener: MoPubView.BannerAdListener? get() {
        if (bannerAdListener == null) {
            bannerAdListener = object : MoPubView.BannerAdListener {
                override fun onBannerClicked(banner: MoPubView?) {
                    LogUtil.debug("adfurikun", "${getLogPrefix()}: BannerAdListener.onBannerClicked adUnitId=${banner?.adUnitId}")

                    notifyClick()
                }

                override fun onBannerCollapsed(banner: MoPubView?) {
                    LogUtil.debug("adfurikun", "${getLogPrefix()}: BannerAdListener.onBannerCollapsed adUnitId=${banner?.adUnitId}")
                }

                override fun onBannerExpanded(banner: MoPubView?) {
                    LogUtil.debug("adfurikun", "${getLogPrefix()}: BannerAdListener.onBannerExpanded adUnitId=${banner?.adUnitId}")
                }

                override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
                    LogUtil.debug("adfurikun", "${getLogPrefix()}: BannerAdListener.onBannerFailed adUnitId=${banner?.adUnitId}, errorCode=${errorCode?.name}")

                    // The error enum's ordinal serves as the numeric code, or 0 when errorCode is
                    // null; the same values are both sent and passed to notifyLoadFail.
                    sendLoadFail(getAdNetworkKey(), errorCode?.ordinal ?: 0, errorCode?.name)
                    notifyLoadFail(AdNetworkError(getAdNetworkKey(), errorCode?.ordinal ?: 0, errorCode?.name))
                }

                override fun onBannerLoaded(banner: MoPubView) {
                    LogUtil.debug("adfurikun", "${getLogPrefix()}: BannerAdListener.onBannerLoaded adUnitId=${banner.adUnitId}")

                    // Only a banner for the current unit id is promoted to mRectangleView; a load
                    // for any other id is logged and ignored.
                    if (!mAdUnitId.isNullOrBlank() && mAdUnitId == banner.adUnitId) {
                        mLoadingView = null
                        mRectangleView = banner
                        val info = AdfurikunRectangleAdInfo(this@RectangleWorker_6020, getAdNetworkKey(), banner.adUnitId)
                        notifyLoadSuccess(info)
                    }
                }
            }
        }
        return bannerAdListener
    }

    override fun destroy() {
        // Releases the loaded view and a view still loading before the base class cleans up.
        mRectangleView?.destroy()
        mRectangleView = null
        mLoadingView?.destroy()
        mLoadingView = null
        super.destroy()
    }
    override fun getNativeAdView(): View? {
        return mRectangleView
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogPrefix()}: init")

        // Without a current activity, init stops before mAdUnitId is set, so later preload calls
        // do nothing.
        val activity= getCurrentActivity() ?: return

        mAdUnitId = adNetworkOptions()?.getString(KEY_AD_UNIT_ID)
        if (mAdUnitId.isNullOrBlank()) {
            LogUtil.debug_e("adfurikun",  "${getLogPrefix()}: init is failed. $KEY_AD_UNIT_ID is empty")
            return
        }

        // The SDK is started only if it is not yet initialized, with the ad unit id as its
        // configuration; completion is only logged, and preload does not wait for it.
        if (!MoPub.isSdkInitialized()) {
            MoPub.initializeSdk(
                activity,
                SdkConfiguration.Builder(mAdUnitId.orEmpty()).build(),
                object : SdkInitializationListener {
                    override fun onInitializationFinished() {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: SdkInitializationListener.onInitializationFinished")
                    }
                })
        }
        mSdkVersion = "5.16.4"

        LogUtil.debug("adfurikun", "${getLogPrefix()}: >>>>>> sdk_version:$mSdkVersion")
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        // Options are valid only when present and their ad_unit_id passes isAdNetworkParamsValid;
        // any exception counts as invalid.
        if (options == null) return false
        return try {
            val adUnitId = options.getString(KEY_AD_UNIT_ID)
            isAdNetworkParamsValid(adUnitId)
        } catch (e: Exception) {
            false
        }
    }

    override fun isEnable(): Boolean {
        // Availability is checked by network key and the MoPub class name.
        return isEnable(getAdNetworkKey(), "com.mopub.common.MoPub")
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isPrepared(): Boolean {
        val prepared = mRectangleView != null
        LogUtil.debug("adfurikun", "${getLogPrefix()}: try isPrepared: $prepared")
        return prepared
    }

    override fun play() {
        if (mRectangleView != null) {
            // The viewable checker is created only while isPlaying() is false, and setPlaying(true) is set just
            // before it.
            if (!isPlaying()) {
                setPlaying(true)
                createViewableChecker()
            }
        } else {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun preload() {
        if (mAdUnitId.isNullOrBlank()) return
        val activity = getCurrentActivity() ?: return
        // super.preload runs only after the unit id and activity checks pass.
        super.preload()

        // The shown banner is destroyed first, so isPrepared returns false until the new load
        // succeeds.
        mRectangleView?.destroy()
        mRectangleView = null
        mLoadingView?.destroy()

        // The new view is kept as mLoadingView until onBannerLoaded reports it
        val view = MoPubView(activity)
        mLoadingView = view
        view.adUnitId = mAdUnitId.orEmpty()
        view.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250)
        view.setBannerAdListener(obtainBannerAdListener)
        // With autorefresh off, the banner changes only when preload is called again.
        view.setAutorefreshEnabled(false)
        view.loadAd()
    }

    override fun getAdNetworkKey(): String {
        return "6020"
    }

    override fun getAdNetworkName(): String {
        return "MoPub"
    }
}
