/*
 * Shows Vungle native ads at MREC size as rectangle ads. initWorker checks the application and
 * placement ids and starts Vungle, which builds the muted MREC ad config when init succeeds.
 * preload resets the retry count, and postPreload loads the placement, retrying every three
 * seconds until Vungle is initialised or the retry timeout passes. A successful load swaps in a
 * new native ad, wraps its rendered view in a layout and reports success. play then marks the ad
 * shown once and starts viewability checking, and destroy hides and finishes the ad and clears the
 * layout.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.vungle.warren.AdConfig
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleNativeAd
import com.vungle.warren.error.VungleException

/**
 * バナーアダプター用のVungle ワーカークラス
 */
internal class RectangleWorker_6006 : RectangleWorker() {
    /**
     * Non-null once a load has rendered a view; isPrepared, play and getNativeAdView all go by
     * this layout.
     */
    private var adLayout: RelativeLayout? = null
    private var nativeAd: VungleNativeAd? = null

    /**
     * Set only in Vungle's init success callback and passed to getNativeAd on each load.
     */
    private var adConfig: AdConfig? = null
    /**
     * Read in initWorker; postPreload loads nothing while it is null.
     */
    private var placementReferenceId: String? = null

    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), "com.vungle.warren.Vungle")
    }

    override fun getAdNetworkKey(): String {
        return "6006"
    }

    override fun getAdNetworkName(): String {
        return "Vungle"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * Both application_id and placement_reference_id must pass isAdNetworkParamsValid; any
     * exception yields false.
     */
    override fun isCheckParams(options: Bundle?): Boolean {
        var result = false

        try {
            options?.apply {
                if (isAdNetworkParamsValid(getString("application_id"))) {
                    if (isAdNetworkParamsValid(getString("placement_reference_id"))) {
                        result = true
                    }
                }
            }
        } catch (e: Exception) {
        }

        return result
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", getLogPrefix() + ": init")

        val activity = getCurrentActivity()
        if (null == activity) {
            return
        }

        val appId = adNetworkOptions()?.getString("application_id")
        // Only a null application id stops init here, while the placement id below is also
        // rejected when blank.
        if (null == appId) {
            LogUtil.debug("adfurikun", getLogPrefix() + ": init is failed. application_id is empty")
            return
        }

        placementReferenceId = adNetworkOptions()?.getString("placement_reference_id")
        if (placementReferenceId.isNullOrBlank()) {
            LogUtil.debug("adfurikun", getLogPrefix() + ": init is failed. placement_id is empty")
            return
        }

        // The application context is passed to init, and the ad config exists only after onSuccess
        // runs.
        Vungle.init(appId, activity.applicationContext, object : InitCallback {
            override fun onSuccess() {
                LogUtil.debug("adfurikun", getLogPrefix() + ": InitCallback.onSuccess")

                adConfig = AdConfig().apply {
                    setBackButtonImmediatelyEnabled(false)
                    setImmersiveMode(true)
                    setAdSize(AdConfig.AdSize.VUNGLE_MREC)
                    setMuted(true)
                }
            }

            override fun onError(throwable: VungleException?) {
                LogUtil.debug_e("adfurikun", getLogPrefix() + ": InitCallback.onError, reason: ${throwable?.localizedMessage}")
            }

            override fun onAutoCacheAdAvailable(placementReferenceId: String?) {
                LogUtil.debug("adfurikun", getLogPrefix() + ": InitCallback.onAutoCacheAdAvailable")
            }
        })
    }

    override fun isPrepared(): Boolean {
        val result = null != adLayout
        LogUtil.debug("adfurikun", getLogPrefix() + ": try isPrepared: " + result)
        return result
    }

    /**
     * The ad is hidden and finished before it is dropped, and removeAllViews detaches the rendered
     * view from the layout.
     */
    override fun destroy() {
        super.destroy()
        nativeAd?.apply {
            setAdVisibility(false)
            finishDisplayingAd()
        }
        nativeAd = null

        adLayout?.removeAllViews()
        adLayout = null
    }

    override fun preload() {
        // Resetting the count gives each preload call the full retry window.
        setRetryCount(0)

        postPreload()
    }

    /**
     * The first call with a layout marks the movie finished and creates the viewable checker, and
     * later calls do nothing; without a layout it reports a play failure.
     */
    override fun play() {
        adLayout?.apply {
            if (!isMovieFinished()) {
                // 1度だけ処理を行う
                setMovieFinished(true)

                createViewableChecker()
            }
        } ?: kotlin.run {
            // 未準備の時はここでエラー
            // 基本的に準備は終わっているが、万が一に備えて通知
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun getNativeAdView(): View? {
        return adLayout
    }

    private fun postPreload() {
        // Loads only when Vungle reports itself initialised and no load is running. mIsLoading
        // blocks overlapping requests until a callback clears it, and a null placement id makes
        // the call a no-op without retry.
        if (Vungle.isInitialized() and mIsLoading.not()) {
            placementReferenceId?.apply {
                super.preload()
                mIsLoading = true

                Vungle.loadAd(this, object : LoadAdCallback {
                    override fun onAdLoad(placementReferenceId: String?) {
                        mIsLoading = false

                        // The previous ad is finished before it is replaced, so only one native ad
                        // is held.
                        if (null != nativeAd) {
                            nativeAd?.finishDisplayingAd()
                            nativeAd = null
                        }

                        // this@apply is the placement id string. Of the play callbacks, only a
                        // click is forwarded (notifyClick); the others are ignored or only logged.
                        nativeAd = Vungle.getNativeAd(this@apply, adConfig, object : PlayAdCallback {
                            override fun onAdEnd(placementReferenceId: String?, completed: Boolean, isCTAClicked: Boolean) {}
                            override fun onAdStart(placementReferenceId: String?) {}
                            override fun onAdEnd(placementReferenceId: String?) {}
                            override fun onAdClick(id: String?) {
                                LogUtil.debug("adfurikun", "${getLogPrefix()}: PlayAdCallback.onAdClick")
                                notifyClick()
                            }

                            override fun onAdRewarded(placementReferenceId: String?) {}
                            override fun onAdLeftApplication(id: String?) {
                                LogUtil.debug("adfurikun", "${getLogPrefix()}: PlayAdCallback.onAdLeftApplication")
                            }

                            override fun onAdViewed(id: String?) {}
                            override fun onError(placementReferenceId: String?, throwable: VungleException?) {}
                        })

                        // The fallback also runs when there is no current activity, because the
                        // inner let then yields null; either way it reports a load failure with
                        // code 0.
                        nativeAd?.renderNativeView()?.let { renderView ->
                            getCurrentActivity()?.let { activity ->
                                adLayout = RelativeLayout(activity).apply {
                                    addView(renderView)
                                }

                                nativeAd?.setAdVisibility(true)

                                // The info carries this worker, the network key and the placement
                                // id, and it is labelled as an image.
                                AdfurikunRectangleAdInfo(this@RectangleWorker_6006, getAdNetworkKey(), this@apply).apply {
                                    setMediaTypeStatus(AdNetworkWorkerCommon.MediaType.Image.name)

                                    notifyLoadSuccess(this)
                                }

                                LogUtil.debug("adfurikun", getLogPrefix() + ": LoadAdCallback.onAdLoad placementReferenceId:" + placementReferenceId + " renderView:[" + renderView + "]")
                            }
                        } ?: kotlin.run {
                            mIsLoading = false

                            LogUtil.debug_e("adfurikun", getLogPrefix() + ": LoadAdCallback renderView null placementReferenceId:" + placementReferenceId)
                            sendLoadFail(getAdNetworkKey(), 0, "render view null")
                        }
                    }

                    override fun onError(placementReferenceId: String?, throwable: VungleException?) {
                        mIsLoading = false

                        LogUtil.debug_e("adfurikun", getLogPrefix() + ": LoadAdCallback.onError placementReferenceId:" + placementReferenceId)
                        LogUtil.debug_e("adfurikun", throwable.toString())
                        // Uses Vungle's exception code, or 0 when no exception was given.
                        sendLoadFail(getAdNetworkKey(), throwable?.exceptionCode ?: 0, throwable?.localizedMessage)
                    }
                })
            }
        } else {
            // 初期化が終わってない場合は3秒後にもう1回チャレンジする
            if (getRetryCount() * 3000L >= getRetryTimeoutSeconds() * 1000L) {
                // リトライタイムアウトよりも大きくなったら処理を行わない
                LogUtil.detail("adfurikun", getLogPrefix() + ": Retry Time Out")
                return
            }

            // Worked example with a timeout of 10: counts 0 to 3 give 0, 3000, 6000 and 9000 ms,
            // all below 10000, so four retries are scheduled, and at count 4 (12000 ms) the
            // retries stop.
            setRetryCount(getRetryCount() + 1)

            AdfurikunSdk.runOnMainThread(object : Runnable {
                override fun run() {
                    // Clearing the flag first lets the retried call pass the mIsLoading check.
                    mIsLoading = false
                    postPreload()
                }
            }, 3000)
            LogUtil.detail("adfurikun", getLogPrefix() + ": !isInitialized() Retry")
        }
    }
}
