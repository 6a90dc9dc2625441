/*
 * Adapts the Vungle SDK into a BannerWorker that loads one banner per preload and shows it on
 * play. initWorker checks the two option keys, records the INITIALIZING state and starts
 * Vungle.init; every init callback sets the state back to NOTHING, and onSuccess also builds
 * adConfig. preload zeroes the retry count and calls postPreload, which waits in 3-second steps
 * while the SDK is not initialized or a load is in flight. Once it can load, a loaded banner is
 * kept in bannerView, which makes isPrepared true and lets play render it once; destroy releases
 * it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.vungle.warren.AdConfig
import com.vungle.warren.Banners
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException

class BannerWorker_6006 : BannerWorker() {
    override fun getAdNetworkKey(): String {
        return "6006"
    }

    override fun getAdNetworkName(): String {
        return "Vungle"
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    /**
     * Returns without notifying anything when there is no current activity, so the worker then
     * stays uninitialized without a failure report.
     */
    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogPrefix()}: init")
        val activity = getCurrentActivity() ?: return

        val applicationId = adNetworkOptions()?.getString("application_id")
        if (applicationId == null) {
            val reason = "${getLogPrefix()}: init is failed. application_id is empty"
            LogUtil.debug("adfurikun", reason)
            notifyInitFailure(reason)
            return
        }

        placementReferenceId = adNetworkOptions()?.getString("placement_reference_id")
        // placementReferenceId is stored on the worker here because postPreload reads it later to
        // load and fetch the banner.
        if (placementReferenceId.isNullOrBlank()) {
            val reason = "${getLogPrefix()}: init is failed. placement_id is empty"
            LogUtil.debug("adfurikun", reason)
            notifyInitFailure(reason)
            return
        }

        // INITIALIZING is saved before Vungle.init is called, and each of the three callbacks
        // below saves NOTHING again when it fires.
        FileUtil.saveAdnwState(getAppContext(),
            getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
        Vungle.init(applicationId, activity.applicationContext, object :
            InitCallback {
            override fun onSuccess() {
                FileUtil.saveAdnwState(getAppContext(),
                    getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                LogUtil.debug("adfurikun", "${getLogPrefix()}: InitCallback.onSuccess")

                adConfig = AdConfig()
                adConfig?.apply {
                    setBackButtonImmediatelyEnabled(false)
                    setImmersiveMode(true)
                }
            }

            // Only logs; no init failure is reported, so a later preload just keeps retrying in
            // postPreload until its timeout.
            override fun onError(throwable: VungleException?) {
                FileUtil.saveAdnwState(getAppContext(),
                    getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                val reason = ("${getLogPrefix()}: InitCallback.onError" +
                        ", reason: ${throwable?.localizedMessage}")
                LogUtil.debug_e("adfurikun", reason)
            }

            override fun onAutoCacheAdAvailable(placementReferenceId: String?) {
                FileUtil.saveAdnwState(getAppContext(),
                    getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                LogUtil.debug("adfurikun", "${getLogPrefix()}: InitCallback.onAutoCacheAdAvailable")
            }
        })
    }

    /**
     * True only when the bundle is non-null and both keys pass isAdNetworkParamsValid; a null
     * bundle or any exception while reading gives false.
     */
    override fun isCheckParams(options: Bundle?): Boolean {
        return try {
            options?.let { isAdNetworkParamsValid(it.getString("application_id")) &&
                    isAdNetworkParamsValid(it.getString("placement_reference_id")) } ?: false
        } catch (e: Exception) {
            false
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), "com.vungle.warren.Vungle")
    }

    override fun isPrepared(): Boolean {
        val ready = bannerView != null
        LogUtil.debug("adfurikun", "${getLogPrefix()}: try isPrepared: $ready")
        return ready
    }

    /**
     * The banner is rendered and the viewable checker created only on the first call while
     * isPlaying is false; later calls do nothing. Without a loaded banner it reports
     * PLAYER_ITEM_PLAY_FAILURE instead.
     */
    override fun play() {
        bannerView?.let {
            if (!isPlaying()) {
                setPlaying(true)
                it.renderAd()
                createViewableChecker()
            }
        } ?: run {
            notifyMovieFailed(AdfurikunMovieError(
                AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE
            ))
        }
    }

    override fun preload() {
        // Zeroing the count gives each outside preload call the full retry window in postPreload.
        setRetryCount(0)
        postPreload()
    }

    override fun destroy() {
        super.destroy()
        bannerView?.destroyAd()
        bannerView = null
    }

    private var bannerView: VungleBanner? = null
    var adConfig: AdConfig? = null

    private var placementReferenceId: String? = null

    private fun postPreload() {
        // Copied to a local so the non-null check in the second branch smart-casts; the property
        // itself is a mutable var. When it is null and the SDK is ready, no branch matches and
        // nothing happens.
        val placementId = placementReferenceId
        when {
            // Retry every 3 seconds until the SDK is ready or the retry time runs out
            !Vungle.isInitialized() || mIsLoading -> {
                // Elapsed retry time is the count times 3 s. With a 10-second timeout, counts 0 to
                // 3 give 0, 3000, 6000 and 9000 ms, all below 10000, so four retries are
                // scheduled; count 4 gives 12000 and stops with only a log line, with no failure
                // reported.
                val retryMillis = getRetryCount() * 3000L
                val timeoutMillis = getRetryTimeoutSeconds() * 1000L
                if (retryMillis >= timeoutMillis) {
                    LogUtil.debug("adfurikun", "${getLogPrefix()}: Retry Time Out")
                } else {
                    setRetryCount(getRetryCount() + 1)
                    AdfurikunSdk.runOnMainThread(Runnable {
                        // Clearing the flag before retrying means a load still in flight blocks a
                        // new one for at most one 3-second wait.
                        mIsLoading = false
                        postPreload()
                    }, 3000L)
                    LogUtil.debug("adfurikun", "${getLogPrefix()}: !isInitialized() Retry")
                }
            }
            placementId != null -> {
                super.preload()
                // Set before loadBanner so a preload arriving during the load goes into the retry
                // branch; both load callbacks clear it.
                mIsLoading = true
                Banners.loadBanner(placementId, AdConfig.AdSize.BANNER, object:
                    LoadAdCallback {
                    override fun onAdLoad(placementReferenceId: String?) {
                        mIsLoading = false
                        // The banner is fetched with the same placement and size it was loaded
                        // with. Of its play callbacks only the click is forwarded, through
                        // notifyClick; the others only log or are empty.
                        bannerView = Banners.getBanner(placementId, AdConfig.AdSize.BANNER, object: PlayAdCallback {
                            override fun onAdClick(id: String?) {
                                LogUtil.debug("adfurikun", "${getLogPrefix()}: PlayAdCallback.onAdClick")

                                notifyClick()
                            }

                            override fun onAdEnd(placementReferenceId: String?) {

                            }

                            override fun onAdEnd(placementReferenceId: String?, completed: Boolean, isCTAClicked: Boolean) {

                            }

                            override fun onAdLeftApplication(id: String?) {
                                LogUtil.debug("adfurikun", "${getLogPrefix()}: PlayAdCallback.onAdLeftApplication")
                            }

                            override fun onAdRewarded(placementReferenceId: String?) {

                            }

                            override fun onAdStart(placementReferenceId: String?) {

                            }

                            override fun onAdViewed(id: String?) {

                            }

                            override fun onError(placementReferenceId: String?, throwable: VungleException?) {

                            }

                        })
                        val info = AdfurikunBannerAdInfo(this@BannerWorker_6006,
                            getAdNetworkKey(), placementId)
                        info.setMediaTypeStatus(
                            AdNetworkWorkerCommon.MediaType.Image.name)
                        notifyLoadSuccess(info)
                        LogUtil.debug("adfurikun",
                            "${getLogPrefix()}: LoadAdCallback.onAdLoad placementReferenceId:$placementReferenceId"
                        )
                    }

                    override fun onError(placementReferenceId: String?, throwable: VungleException?) {
                        mIsLoading = false
                        LogUtil.debug_e("adfurikun",
                            "${getLogPrefix()}: LoadAdCallback.onError placementReferenceId:$placementReferenceId"
                        )
                        LogUtil.debug_e("adfurikun", "$throwable")
                        // The Vungle exception code is passed on, or 0 when there is no exception
                        // object.
                        sendLoadFail(getAdNetworkKey(),
                            throwable?.exceptionCode ?: 0,
                            throwable?.localizedMessage)
                    }
                })
            }
        }
    }

}
