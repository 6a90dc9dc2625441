/*
 * Shows nend native video ads through the SDK's native ad worker. initWorker reads the api key,
 * numeric spot id and click option from the network options and builds a loader. preload asks that
 * loader for an ad, and the lazily created loader callback stores the returned video and reports
 * success with its title and description. setup then wraps the stored video in a media view sized
 * to the video's orientation, registers any clickable views stored beforehand and attaches a
 * shared playback listener. The video, loader and media view are the shared state, and destroy
 * releases and clears them.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import net.nend.android.NendAdNativeMediaView
import net.nend.android.NendAdNativeMediaViewListener
import net.nend.android.NendAdNativeVideo
import net.nend.android.NendAdNativeVideoLoader

/**
 * Nativeアダプター用の nend ワーカークラス
 */

internal open class NativeAdWorker_Nend(private val adNetworkKey: String) : NativeAdWorker() {
    /**
     * Created by initWorker; it stays null when there is no activity or the key or spot id is
     * missing, and then preload has nothing to load with.
     */
    private var loader: NendAdNativeVideoLoader? = null
    /**
     * Set only by the loader callback; non-null means an ad is ready, and preload skips loading
     * while one is held.
     */
    private var video: NendAdNativeVideo? = null
    /**
     * Built by setup from the held video and returned as the ad view; null until setup runs with a
     * loaded video.
     */
    private var mediaView: NendAdNativeMediaView? = null
    /**
     * Kept from initWorker so that the success callback can put the spot id into the ad info.
     */
    private var mSpotId: String? = null

    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), "net.nend.android.NendAdVideo")
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Nend"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * Accepts only a valid api_key together with an adspot_id that parses as an Int, so "1234"
     * passes while "12a" or a missing id fails; any exception while reading the bundle yields
     * false.
     */
    override fun isCheckParams(options: Bundle?): Boolean {
        var result = false

        try {
            if (options != null) {
                if (isAdNetworkParamsValid(options.getString("api_key"))) {
                    val spotId = options.getString("adspot_id")

                    if (spotId?.toIntOrNull() != null) {
                        result = true
                    }
                }
            }
        } catch (e: Exception) {
        }

        return result
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", getLogPrefix() + ": nend init")

        // Without a current activity the loader cannot be built, so init returns without notifying
        // and later preload calls find no loader.
        val activity = getCurrentActivity()
        if (null == activity) {
            return
        }

        val apiKey: String? = adNetworkOptions()?.getString("api_key")
        mSpotId = adNetworkOptions()?.getString("adspot_id")

        // Blank values count as missing here, and the failure is passed on through
        // notifyInitFailure.
        if (apiKey.isNullOrBlank() || mSpotId.isNullOrBlank()) {
            val errorMsg = getLogPrefix() + ": init is failed. api_key or spot_id is empty"
            LogUtil.debug("adfurikun", errorMsg)

            notifyInitFailure(errorMsg)
            return
        }

        // Only a value equal to LP's integer written as a string selects landing-page clicks; null
        // or any other value falls back to full screen.
        val actionStr = adNetworkOptions()?.getString("click_action")
        val clickAction = if (actionStr == NendAdNativeVideo.VideoClickOption.LP.intValue().toString()) {
            NendAdNativeVideo.VideoClickOption.LP
        } else {
            NendAdNativeVideo.VideoClickOption.FullScreen
        }

        // The check above has already returned for a null or blank spot id. toInt() throws unless
        // the id is numeric, which isCheckParams requires.
        loader = NendAdNativeVideoLoader(activity, mSpotId!!.toInt(), apiKey, clickAction)
    }

    override fun isPrepared(): Boolean {
        return null != video
    }

    /**
     * The video is deactivated and the loader released before the references are dropped. Clearing
     * clickableViews means a later setup registers none until registerClickableViews is called
     * again.
     */
    override fun destroy() {
        super.destroy()
        video?.deactivate()
        loader?.releaseLoader()

        loader = null
        video = null

        mediaView = null
        clickableViews = null
    }

    /**
     * A held video makes this a no-op, so a ready ad is not reloaded. The getter of loaderCallback
     * creates the callback on first use, so the non-null assertion holds.
     */
    override fun preload() {
        if (null == video) {
            super.preload()
            loader?.loadAd(loaderCallback!!)
        }
    }

    override fun getNativeAdView(): View? {
        return mediaView
    }

    /**
     * Only resizes a media view that already exists and needs a loaded video for its orientation;
     * before setup nothing changes.
     */
    override fun changeAdSize(width: Int, height: Int) {
        video?.apply {
            val size = calcNativeAdSize(width, height, videoOrientation)
            mediaView?.layoutParams = FrameLayout.LayoutParams(size[0], size[1], Gravity.CENTER)
        }
    }

    /**
     * Needs both a current activity and a loaded video, otherwise mediaView is left as it was.
     * Clickable views must be registered before this call to be wired to the video.
     */
    override fun setup(width: Int, height: Int) {
        val activity = getCurrentActivity()
        if (null == activity) return

        video?.apply nativeVideo@{
            val size = calcNativeAdSize(width, height, videoOrientation)
            mediaView = NendAdNativeMediaView(activity).apply {
                layoutParams = FrameLayout.LayoutParams(size[0], size[1], Gravity.CENTER)

                // 動画をmediaViewにセットし、クリック対象のviewを登録
                setMedia(this@NativeAdWorker_Nend.video)
                clickableViews?.let { this@nativeVideo.registerInteractionViews(it) }

                // MediaViewのイベントリスナー登録
                setMediaViewListener(this@NativeAdWorker_Nend.mediaViewListener)
            }
        }
    }

    /**
     * Stored by registerClickableViews and used in setup; destroy clears it.
     */
    private var clickableViews: ArrayList<View>? = null
    fun registerClickableViews(clickableView: ArrayList<View>?) {
        this.clickableViews = clickableView
    }

    // - - - - - - - - - -
    private var loaderCallback: NendAdNativeVideoLoader.Callback? = null
        get() {
            // Created once, so the same callback object serves every loadAd call of this worker.
            if (field == null) {
                field = object : NendAdNativeVideoLoader.Callback {
                    override fun onFailure(errorCode: Int) {
                        LogUtil.debug("adfurikun", getLogPrefix() + ": NendAdNativeVideoLoader.Callback.onFailure errorCode: " + errorCode)

                        // A failure goes both to sendLoadFail and to the listeners, each with
                        // nend's error code.
                        sendLoadFail(getAdNetworkKey(), errorCode)
                        notifyLoadFail(AdNetworkError(getAdNetworkKey(), errorCode))
                    }

                    override fun onSuccess(nendAdNativeVideo: NendAdNativeVideo) {
                        LogUtil.debug("adfurikun", getLogPrefix() + ": NendAdNativeVideoLoader.Callback.onSuccess")

                        // A new result replaces the held one when none is held or when it contains
                        // video; otherwise it is dropped and no success is reported.
                        if (null == video || nendAdNativeVideo.hasVideo()) {
                            video = nendAdNativeVideo
                            // ENABLE unmutes full-screen playback and DISABLE mutes it; any other
                            // sound status leaves nend's setting untouched.
                            video?.apply {
                                // 動画の音声ON/OFF
                                if (AdfurikunMovieOptions.soundStatus == AdfurikunSdk.Sound.ENABLE) {
                                    setMutePlayingFullscreen(false)
                                } else if (AdfurikunMovieOptions.soundStatus == AdfurikunSdk.Sound.DISABLE) {
                                    setMutePlayingFullscreen(true)
                                }

                                // The info carries the spot id from init and the video's title and
                                // description, and it is labelled as a movie.
                                val info = AdfurikunNativeAdInfo(this@NativeAdWorker_Nend, Constants.NEND_KEY, mSpotId, titleText, descriptionText)
                                info.setMediaTypeStatus(AdNetworkWorkerCommon.MediaType.Movie.name)

                                notifyLoadSuccess(info)
                            }
                        }
                    }
                }
            }
            return field
        }

    // - - - - - - - - - -
    /**
     * MediaViewの再生イベントを受け取るリスナー
     */
    private var mediaViewListener: NendAdNativeMediaViewListener? = null
        get() {
            // Created once and shared by every media view that setup builds.
            if (field == null) {
                field = object : NendAdNativeMediaViewListener {
                    override fun onStartPlay(nendAdNativeMediaView: NendAdNativeMediaView) {
                        LogUtil.debug("adfurikun", getLogPrefix() + ": NendAdNativeMediaViewListener.onStartPlay")

                        // 最初のStart再生時のみ処理を行う
                        if (!isMovieStarted()) {
                            notifyMovieStart()
                            setMovieStarted(true)
                        }
                    }

                    override fun onCompletePlay(nendAdNativeMediaView: NendAdNativeMediaView) {
                        LogUtil.debug("adfurikun", getLogPrefix() + ": NendAdNativeMediaViewListener.onCompletePlay")

                        // 1度だけ通知
                        if (!isMovieFinished()) {
                            notifyMovieFinish(true)
                            setMovieFinished(true)
                        }
                    }

                    override fun onStopPlay(nendAdNativeMediaView: NendAdNativeMediaView) {
                        LogUtil.debug("adfurikun", getLogPrefix() + ": NendAdNativeMediaViewListener.onStopPlay")
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {
                        LogUtil.debug("adfurikun", getLogPrefix() + ": NendAdNativeMediaViewListener.onError errorCode: " + errorCode + ", errorMessage: " + errorMessage)

                        // Playback errors are reported as a load failure that carries only the
                        // network key, without nend's error code or message.
                        notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                    }

                    override fun onOpenFullScreen(nendAdNativeMediaView: NendAdNativeMediaView) {
                        LogUtil.debug("adfurikun", getLogPrefix() + ": NendAdNativeMediaViewListener.onOpenFullScreen")
                    }

                    override fun onCloseFullScreen(nendAdNativeMediaView: NendAdNativeMediaView) {
                        LogUtil.debug("adfurikun", getLogPrefix() + ": NendAdNativeMediaViewListener.onCloseFullScreen")
                    }
                }
            }
            return field
        }

    /**
     * Any orientation value other than 1 uses the 16:9 conversion.
     */
    private fun calcNativeAdSize(width: Int, height: Int, orientation: Int): IntArray {
        return if (1 == orientation) {
            // nend: 縦向き動画なのでW: 9, H: 16で比率を算出
            Util.convertNativeAdSize9_16(width, height)
        } else {
            Util.convertNativeAdSize16_9(width, height)
        }
    }
}
