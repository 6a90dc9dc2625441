/*
 * Shows a Nend banner or rectangle through a NendAdView and passes its events to the BannerWorker
 * base class. initWorker reads api_key and adspot_id from the network options, builds a view sized
 * for the ad type, and attaches a single listener that is created on first use. preload then
 * starts a load. The listener wraps a received ad in a banner or rectangle info object and sets
 * mIsLoading. isPrepared reads that flag together with the view, so it is true only between a
 * successful receive and the next load.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import net.nend.android.NendAdInformationListener
import net.nend.android.NendAdView

/**
 * Nend用のワーカークラスです。
 */
open class BannerWorker_Nend(private val adNetworkKey: String) : BannerWorker() {

    private var nendAdView: NendAdView? = null
    private var informationListener: NendAdInformationListener? = null

    /**
     * Builds the listener on first access and returns the same instance afterwards, so every
     * setListener call registers one shared object.
     */
    private val getInformationListener: NendAdInformationListener
        get() {
            if (informationListener == null) {
                informationListener = object : NendAdInformationListener {
                    override fun onClick(nendAdView: NendAdView) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: NendAdInformationListener.onClick")
                        notifyClick()
                    }

                    override fun onDismissScreen(nendAdView: NendAdView) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: NendAdInformationListener.onDismissScreen")
                    }

                    // The failure is reported twice, through sendLoadFail and through
                    // notifyLoadFail. Both carry the network key and the view's error message.
                    override fun onFailedToReceiveAd(nendAdView: NendAdView) {
                        val errorMessage = nendAdView.nendError.message
                        sendLoadFail(getAdNetworkKey(), errorMessage = errorMessage)
                        notifyLoadFail(AdNetworkError(getAdNetworkKey(), errorMessage = errorMessage))
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: NendAdInformationListener.onFailedToReceiveAd errorMessage=$errorMessage")
                    }

                    override fun onInformationButtonClick(nendAdView: NendAdView) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: NendAdInformationListener.onInformationButtonClick")
                    }

                    override fun onReceiveAd(nendAdView: NendAdView) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: NendAdInformationListener.onReceiveAd")
                        // isBanner() selects the banner wrapper, and every other case gets the
                        // rectangle wrapper. Both are tagged as image media.
                        val bannerAdInfo: AdfurikunNativeAdInfo = if (isBanner()) {
                            AdfurikunBannerAdInfo(this@BannerWorker_Nend, getAdNetworkKey(), "")
                        } else {
                            AdfurikunRectangleAdInfo(this@BannerWorker_Nend, getAdNetworkKey(), "")
                        }
                        bannerAdInfo.setMediaTypeStatus(AdNetworkWorkerCommon.MediaType.Image.name)
                        notifyLoadSuccess(bannerAdInfo)
                        // This is set after notifyLoadSuccess. From here isPrepared reports true
                        // while the view exists.
                        mIsLoading = true
                    }
                }
            }
            return informationListener!!
        }

    override fun getAdNetworkName(): String
        = "Nend"

    override fun isProvideTestMode(): Boolean
        = false

    override fun destroy() {
        super.destroy()
        nendAdView = null
    }

    override fun getNativeAdView(): View?
        = nendAdView

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogPrefix()}: init")
        getCurrentActivity()?.let { activity ->
            val apiKey = adNetworkOptions()?.getString("api_key")
            val spotId = adNetworkOptions()?.getString("adspot_id")

            // A blank or missing value stops init here after the failure is notified. nendAdView
            // stays null, so a later play() call reports a movie failure.
            if (apiKey.isNullOrBlank() || spotId.isNullOrBlank()) {
                val errMsg = "${getLogPrefix()}: init is failed. api_key or spot_id is empty"
                LogUtil.debug("adfurikun", errMsg)
                notifyInitFailure(errMsg)
                return // Exit if required parameters are missing
            }

            // toInt throws on a non-numeric spot id. isCheckParams accepts only ids that
            // toIntOrNull can parse, so "12345" passes and "abc" fails.
            nendAdView = NendAdView(activity, spotId.toInt(), apiKey).apply {
                // 300x250 for rectangles, 320x50 otherwise
                layoutParams = ViewGroup.LayoutParams(
                    Util.convertDpToPx(activity, if (isRectangle()) 300 else 320),
                    Util.convertDpToPx(activity, if (isRectangle()) 250 else 50)
                )
                setListener(getInformationListener)
            }
        }
    }

    /**
     * Needs a non-null bundle, an api_key that passes isAdNetworkParamsValid, and an adspot_id
     * that parses as an Int. Any exception also yields false.
     */
    override fun isCheckParams(options: Bundle?): Boolean {
        try {
            options ?: return false
            val apiKey = options.getString("api_key")
            if (!isAdNetworkParamsValid(apiKey)) {
                return false
            }

            val spotId = options.getString("adspot_id")
            return spotId?.toIntOrNull() != null
        } catch (e: Exception) {
            // No action needed, will return false by default.
        }
        return false
    }

    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), "net.nend.android.NendAdVideo")
    }

    override fun isPrepared(): Boolean {
        // The view exists only after a successful initWorker, and mIsLoading is true only after
        // onReceiveAd.
        val isPrepared = nendAdView != null && mIsLoading
        LogUtil.debug("adfurikun", "${getLogPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    /**
     * Does nothing without a current activity. The flag is cleared before loadAd, so isPrepared
     * reads false until the new ad arrives.
     */
    private fun loadNendAd() {
        if (getCurrentActivity() != null) {
            super.preload()
            mIsLoading = false
            nendAdView?.loadAd()
        }
    }

    override fun pause() {
        super.pause()
        nendAdView?.pause()
        LogUtil.detail("adfurikun", "${getLogPrefix()}: pause")
    }

    /**
     * Marks the first impression and starts the viewable checker once. Later calls, with the
     * impression already set, change nothing.
     */
    override fun play() {
        if (nendAdView != null) {
            if (!isImpression()) {
                setImpression(true)
                createViewableChecker()
            }
        } else {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun preload() {
        loadNendAd()
    }

    override fun resume() {
        super.resume()
        nendAdView?.resume()
        LogUtil.detail("adfurikun", "${getLogPrefix()}: resume")
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }
}
