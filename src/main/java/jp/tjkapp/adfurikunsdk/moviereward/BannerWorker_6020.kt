/*
 * Adapts the MoPub SDK into a BannerWorker. initWorker reads ad_unit_id and starts MoPub only if
 * it is not yet initialized. Each preload destroys the earlier views and starts a new MoPubView as
 * loadingView. One shared listener moves a loaded view into bannerView and reports success, or
 * reports the failure; isPrepared and play depend only on bannerView, and destroy releases both
 * views.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

class BannerWorker_6020 : BannerWorker() {
    companion object {
        const val KEY_AD_UNIT_ID = "ad_unit_id"
    }

    override fun getAdNetworkKey(): String {
        return "6020"
    }

    override fun getAdNetworkName(): String {
        return "MoPub"
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogPrefix()}: init")
        // Returns silently when there is no current activity, leaving adUnitId unset so preload
        // returns early as well.
        val activity = getCurrentActivity() ?: return

        adUnitId = adNetworkOptions()?.getString(KEY_AD_UNIT_ID)
        if (adUnitId.isNullOrBlank()) {
            val reason = "${getLogPrefix()}: init is failed. ad_unit_id is empty"
            LogUtil.debug_e("adfurikun", reason)
            notifyInitFailure(reason)
            return
        }

        if (!MoPub.isSdkInitialized()) {
            // adUnitId was already checked as non-blank; the elvis only satisfies the nullable
            // type of the var property.
            val sdkConfiguration = SdkConfiguration.Builder(adUnitId ?: "").build()
            MoPub.initializeSdk(activity, sdkConfiguration, object:
                SdkInitializationListener {
                override fun onInitializationFinished() {
                    LogUtil.debug("adfurikun", "${getLogPrefix()}: SdkInitializationListener.onInitializationFinished")
                }
            })
        }

        mSdkVersion = "5.16.4"
        LogUtil.debug("adfurikun", "${getLogPrefix()}: >>>>>> sdk_version:${mSdkVersion}")
    }

    /**
     * True only for a non-null bundle whose ad_unit_id passes isAdNetworkParamsValid; any
     * exception gives false.
     */
    override fun isCheckParams(options: Bundle?): Boolean {
        return try {
            options?.let { isAdNetworkParamsValid(it.getString(KEY_AD_UNIT_ID)) } ?: false
        } catch (e: Exception) {
            false
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), "com.mopub.common.MoPub")
    }

    override fun isPrepared(): Boolean {
        val ready = bannerView != null
        LogUtil.debug("adfurikun", "${getLogPrefix()}: try isPrepared: $ready")
        return ready
    }

    /**
     * No render call is made here; the view already holds the ad from preload, so play only marks
     * it playing once and starts the viewable checker.
     */
    override fun play() {
        bannerView?.let {
            if (!isPlaying()) {
                setPlaying(true)
                createViewableChecker()
            }
        } ?: run {
            notifyMovieFailed(AdfurikunMovieError(
                AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE
            ))
        }
    }

    override fun preload() {
        if (adUnitId.isNullOrBlank()) {
            return
        }
        val activity = getCurrentActivity() ?: return
        // The old banner is destroyed and cleared before super.preload so isPrepared stays false
        // during the new load. An unfinished loadingView is destroyed too; it is replaced just
        // below.
        bannerView?.destroy()
        bannerView = null
        loadingView?.destroy()

        super.preload()
        // The new view is kept as loadingView until onBannerLoaded stores it as bannerView.
        loadingView = MoPubView(activity).apply {
            setAdUnitId(this@BannerWorker_6020.adUnitId ?: "")
            setAdSize(MoPubView.MoPubAdSize.HEIGHT_50)
            bannerAdListener = this@BannerWorker_6020.getBannerAdListener()
            // With autorefresh off, each new ad comes only from a preload call.
            setAutorefreshEnabled(false)
            loadAd()
        }
    }

    /**
     * Both views are released before the base class is destroyed.
     */
    override fun destroy() {
        bannerView?.destroy()
        bannerView = null
        loadingView?.destroy()
        loadingView = null
        super.destroy()
    }

    private var bannerView: MoPubView? = null
    private var loadingView: MoPubView? = null
    private var bannerAdListener: MoPubView.BannerAdListener? = null
    private var adUnitId: String? = null

    /**
     * Created lazily and reused, so every MoPubView made by preload reports to the same listener.
     */
    private fun getBannerAdListener(): MoPubView.BannerAdListener {
        if (bannerAdListener == null) {
            bannerAdListener = object:
                MoPubView.BannerAdListener {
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
                    // The failure goes out twice, once to sendLoadFail and once through
                    // notifyLoadFail, both using the enum ordinal as the code, or 0 when errorCode
                    // is null.
                    sendLoadFail(getAdNetworkKey(), errorCode?.ordinal ?: 0, errorCode?.name)
                    notifyLoadFail(
                        AdNetworkError(getAdNetworkKey(),
                            errorCode?.ordinal ?: 0,
                            errorCode?.name)
                    )
                }

                override fun onBannerLoaded(banner: MoPubView) {
                    LogUtil.debug("adfurikun", "${getLogPrefix()}: BannerAdListener.onBannerLoaded adUnitId=${banner.adUnitId}")
                    // A view whose ad unit differs from the current adUnitId is ignored and left
                    // in loadingView, so it is not shown or reported.
                    if (adUnitId.isNullOrBlank() || adUnitId != banner.adUnitId) {
                        return
                    }
                    // loadingView is cleared so the next preload or destroy does not destroy the
                    // view that is now the live banner.
                    loadingView = null
                    bannerView = banner
                    val info = AdfurikunBannerAdInfo(this@BannerWorker_6020,
                        getAdNetworkKey(), banner.adUnitId)
                    info.setMediaTypeStatus(
                        AdNetworkWorkerCommon.MediaType.Image.name)
                    notifyLoadSuccess(info)
                }
            }
        }
        // The field is always assigned by the branch above by this point, so the cast only drops
        // the nullable type.
        return bannerAdListener as MoPubView.BannerAdListener
    }
}
