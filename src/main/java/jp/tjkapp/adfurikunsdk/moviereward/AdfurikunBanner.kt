/*
 * Banner ad of one app id, built on AdfurikunViewAd with BANNER_NEW_TYPE. Its overrides of the
 * base class's hooks forward each event, with adfurikunAppId, to the load listener or the video
 * listener. Either listener may be null, and then its events are dropped.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.view.View

/**
 * Banners (320x50 dp) of one app id.
 */
class AdfurikunBanner(activity: Activity?, appId: String?, width: Int, height: Int) :
        AdfurikunViewAd(activity, appId, width, height, Constants.BANNER_NEW_TYPE) {
    private var loadListener: AdfurikunBannerLoadListener? = null
    private var videoListener: AdfurikunBannerVideoListener? = null

    /**
     * The base class's adView under the banner's name.
     */
    val bannerView: View?
        get() = adView

    fun setAdfurikunBannerLoadListener(listener: AdfurikunBannerLoadListener?) {
        loadListener = listener
    }

    fun setAdfurikunBannerVideoListener(listener: AdfurikunBannerVideoListener?) {
        videoListener = listener
    }

    override fun onLoadFinish(info: AdfurikunNativeAdInfo?) {
        // Info of another type reaches the listener as null.
        loadListener?.onBannerLoadFinish(info as? AdfurikunBannerAdInfo, adfurikunAppId)
    }

    override fun onLoadError(error: AdfurikunMovieError) {
        loadListener?.onBannerLoadError(error, adfurikunAppId)
    }

    override fun onPlayStart() {
        videoListener?.onBannerViewPlayStart(adfurikunAppId)
    }

    override fun onPlayFinish(isVideoAd: Boolean) {
        videoListener?.onBannerViewPlayFinish(adfurikunAppId, isVideoAd)
    }

    override fun onPlayFail(error: AdfurikunMovieError) {
        videoListener?.onBannerViewPlayFail(adfurikunAppId, error)
    }

    override fun onClicked() {
        videoListener?.onBannerViewClicked(adfurikunAppId)
    }
}
