package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * An ad of one app id shown in a view of the asked size (native ads, banners, rectangles): the
 * view exists from the start, and playing puts the loaded network's view into it.
 */
abstract class AdfurikunViewAd internal constructor(activity: Activity?, appId: String?, width: Int, height: Int, adKind: Int) {
    protected val adfurikunAppId = appId ?: ""
    private var viewHolder = Util.createViewHolder(activity, width, height)
    private val adLayout: FrameLayout? = activity?.let { FrameLayout(it) }
    private val mediator: BaseMediatorCommon

    init {
        AdfurikunSdk.init(activity)
        adLayout?.layoutParams = FrameLayout.LayoutParams(viewHolder.width, viewHolder.height)
        mediator = BaseMediatorCommon(adfurikunAppId, adKind, activity, object : BaseMediatorCommon.Events {
            override fun onLoadSuccess(worker: AdNetworkWorkerCommon, info: AdfurikunNativeAdInfo?) = onLoadFinish(info)
            override fun onLoadFailure(error: AdfurikunMovieError) = onLoadError(error)
            override fun onStart(worker: AdNetworkWorkerCommon) = onPlayStart()
            override fun onFinish(worker: AdNetworkWorkerCommon, isVideoAd: Boolean) = onPlayFinish(isVideoAd)
            override fun onFailed(worker: AdNetworkWorkerCommon, error: AdfurikunMovieError) = onPlayFail(error)
            override fun onClose(worker: AdNetworkWorkerCommon) {}
            override fun onClick(worker: AdNetworkWorkerCommon) = onClicked()
        })
        AdfurikunSdk.addMediator(mediator)
    }

    internal abstract fun onLoadFinish(info: AdfurikunNativeAdInfo?)
    internal abstract fun onLoadError(error: AdfurikunMovieError)
    internal abstract fun onPlayStart()
    internal abstract fun onPlayFinish(isVideoAd: Boolean)
    internal abstract fun onPlayFail(error: AdfurikunMovieError)
    internal abstract fun onClicked()

    /**
     * The view the ad is shown in.
     */
    protected val adView: View?
        get() = adLayout

    fun load() {
        mediator.load()
    }

    /**
     * Shows the loaded ad in the view and starts it.
     */
    fun play() {
        mediator.play { worker ->
            (worker as? NativeAdWorker)?.let { showAdView(it) }
        }
    }

    private fun showAdView(worker: NativeAdWorker) {
        worker.setup(viewHolder.width, viewHolder.height)
        val view = worker.getNativeAdView() ?: return
        if (view.parent === adLayout) {
            return
        }
        adLayout?.removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        adLayout?.addView(view, FrameLayout.LayoutParams(viewHolder.width, viewHolder.height))
    }

    fun changeAdSize(width: Int, height: Int) {
        viewHolder = AdfurikunViewHolder(width, height)
        adLayout?.layoutParams = adLayout?.layoutParams?.apply {
            this.width = width
            this.height = height
        }
        (mediator.loadedWorker as? NativeAdWorker)?.changeAdSize(width, height)
    }

    /**
     * Takes the network's view out of the ad's view.
     */
    fun releaseNativeAdView() {
        adLayout?.removeAllViews()
    }

    fun pause() {
        mediator.pause()
    }

    fun resume() {
        mediator.resume()
    }

    /**
     * Releases the ad and its networks.
     */
    fun remove() {
        releaseNativeAdView()
        mediator.destroy()
    }
}
