package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.view.View

/**
 * Native ads of one app id, shown in a view of the asked size (160x90 dp when none is given).
 */
class AdfurikunNativeAd(activity: Activity?, appId: String?, width: Int = 0, height: Int = 0) :
        AdfurikunViewAd(activity, appId, width, height, Constants.MOVIE_NATIVE_TYPE) {
    private var loadListener: AdfurikunNativeAdLoadListener? = null
    private var videoListener: AdfurikunNativeAdVideoListener? = null

    fun setAdfurikunNativeAdLoadListener(listener: AdfurikunNativeAdLoadListener?) {
        loadListener = listener
    }

    fun setAdfurikunNativeAdVideoListener(listener: AdfurikunNativeAdVideoListener?) {
        videoListener = listener
    }

    val nativeAdView: View?
        get() = adView

    override fun onLoadFinish(info: AdfurikunNativeAdInfo?) {
        loadListener?.onNativeAdLoadFinish(info, adfurikunAppId)
    }

    override fun onLoadError(error: AdfurikunMovieError) {
        loadListener?.onNativeAdLoadError(error, adfurikunAppId)
    }

    override fun onPlayStart() {
        videoListener?.onNativeAdViewPlayStart(adfurikunAppId)
    }

    override fun onPlayFinish(isVideoAd: Boolean) {
        videoListener?.onNativeAdViewPlayFinish(adfurikunAppId, isVideoAd)
    }

    override fun onPlayFail(error: AdfurikunMovieError) {
        videoListener?.onNativeAdViewPlayFail(adfurikunAppId, error)
    }

    override fun onClicked() {
        videoListener?.onNativeAdViewClicked(adfurikunAppId)
    }
}
