package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.view.View

/**
 * Rectangles (300x250 dp) of one app id.
 */
class AdfurikunRectangle(activity: Activity?, appId: String?, width: Int, height: Int) :
        AdfurikunViewAd(activity, appId, width, height, Constants.BANNER_RECTANGLE_NEW_TYPE) {
    private var loadListener: AdfurikunRectangleLoadListener? = null
    private var videoListener: AdfurikunRectangleVideoListener? = null

    val rectangleView: View?
        get() = adView

    fun setAdfurikunRectangleLoadListener(listener: AdfurikunRectangleLoadListener?) {
        loadListener = listener
    }

    fun setAdfurikunRectangleVideoListener(listener: AdfurikunRectangleVideoListener?) {
        videoListener = listener
    }

    fun onDestroy() {
        remove()
    }

    override fun onLoadFinish(info: AdfurikunNativeAdInfo?) {
        loadListener?.onRectangleLoadFinish(info as? AdfurikunRectangleAdInfo, adfurikunAppId)
    }

    override fun onLoadError(error: AdfurikunMovieError) {
        loadListener?.onRectangleLoadError(error, adfurikunAppId)
    }

    override fun onPlayStart() {
        videoListener?.onRectangleViewPlayStart(adfurikunAppId)
    }

    override fun onPlayFinish(isVideoAd: Boolean) {
        videoListener?.onRectangleViewPlayFinish(adfurikunAppId, isVideoAd)
    }

    override fun onPlayFail(error: AdfurikunMovieError) {
        videoListener?.onRectangleViewPlayFail(adfurikunAppId, error)
    }

    override fun onClicked() {
        videoListener?.onRectangleViewClicked(adfurikunAppId)
    }
}
