/*
 * Loads and tracks a Five native or rectangle ad for network key 6018. initWorker initializes the
 * shared FiveAd SDK from app_id if it is not yet initialized, and stores slot_id. preload resets
 * the retry count and calls postPreload. postPreload creates a FiveAdNative on the UI thread once
 * the SDK is ready, or reschedules itself every 3 seconds until the retry timeout. The load
 * listener wraps a loaded ad in a native or rectangle info object. The view event listener
 * forwards click, start, impression and view-through to the LightAdWorker base. destroy drops the
 * ad and both listeners, so the getters build new ones on next use.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.five_corp.ad.CreativeType
import com.five_corp.ad.FiveAd
import com.five_corp.ad.FiveAdConfig
import com.five_corp.ad.FiveAdErrorCode
import com.five_corp.ad.FiveAdFormat
import com.five_corp.ad.FiveAdInterface
import com.five_corp.ad.FiveAdLoadListener
import com.five_corp.ad.FiveAdNative
import com.five_corp.ad.FiveAdState
import com.five_corp.ad.FiveAdViewEventListener
import java.util.EnumSet

class LightAdWorker_6018: LightAdWorker() {

    private var mSlotId: String? = null
    private var mFiveAdNative: FiveAdNative? = null
    private var loadListener: FiveAdLoadListener? = null
    private var viewEventListener: FiveAdViewEventListener? = null

    /**
     * Created on first access and reused for every FiveAdNative that postPreload builds, until
     * destroy clears it.
     */
    val getLoadListener: FiveAdLoadListener
        get() {
            if (loadListener == null) {
                loadListener = object : FiveAdLoadListener {
                    override fun onFiveAdLoad(fiveAdInterface: FiveAdInterface) {
                        val slotId = fiveAdInterface.slotId
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: FiveAdLoadListener.onFiveAdLoad slotId:$slotId")
                        // Native ads get a media type from the creative: MOVIE maps to Movie,
                        // IMAGE to Image, and any other type to Unknown. The rectangle branch sets
                        // no media type. Both branches wrap mFiveAdNative as it stands when the
                        // callback runs.
                        if (isNativeAd()) {
                            val nativeAdInfo = AdfurikunNativeAdInfo(
                                null,
                                getAdNetworkKey(),
                                slotId,
                                FiveParts(worker = this@LightAdWorker_6018, nativeAdView = mFiveAdNative)
                            ).also {
                                val mediaType = when (fiveAdInterface.creativeType) {
                                    CreativeType.MOVIE -> AdNetworkWorkerCommon.MediaType.Movie.name
                                    CreativeType.IMAGE -> AdNetworkWorkerCommon.MediaType.Image.name
                                    else -> AdNetworkWorkerCommon.MediaType.Unknown.name
                                }
                                it.setMediaTypeStatus(mediaType)
                            }
                            notifyLoadSuccess(nativeAdInfo)
                        } else {
                            val rectangleAdInfo = AdfurikunRectangleAdInfo(
                                null,
                                getAdNetworkKey(),
                                slotId,
                                FiveParts(worker = this@LightAdWorker_6018, nativeAdView = mFiveAdNative)
                            )
                            notifyLoadSuccess(rectangleAdInfo)
                        }
                    }

                    override fun onFiveAdLoadError(fiveAdInterface: FiveAdInterface, fiveAdErrorCode: FiveAdErrorCode) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: FiveAdLoadListener.onFiveAdLoadError slotId:${fiveAdInterface.slotId}, errorCode: ${fiveAdErrorCode.value}")
                        // An error that arrives while the current ad is already LOADED is logged
                        // but not reported as a load failure.
                        if (mFiveAdNative?.state != FiveAdState.LOADED) {
                            notifyLoadFail(AdNetworkError(getAdNetworkKey(), errorCode = fiveAdErrorCode.value))
                        }
                    }
                }
            }
            return loadListener as FiveAdLoadListener
        }

    /**
     * Follows the same pattern as getLoadListener: built once, reused until destroy.
     */
    val getViewEventListener: FiveAdViewEventListener
        get() {
            if (viewEventListener == null) {
                viewEventListener = object : FiveAdViewEventListener {
                    override fun onFiveAdClick(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdClick")
                        notifyClick()
                    }

                    override fun onFiveAdClose(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdClose")
                    }

                    override fun onFiveAdImpression(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdImpression")
                        // An SDK impression starts the viewable checker. pause() and resume() stop
                        // and restart it.
                        createViewableChecker()
                    }

                    override fun onFiveAdPause(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdPause")
                    }

                    override fun onFiveAdRecover(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdRecover")
                    }

                    override fun onFiveAdReplay(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdReplay")
                        // A replay marks the impression as set. Later onFiveAdStart and
                        // onFiveAdViewThrough callbacks then skip notifyStart and setViewThrough.
                        setImpression(true)
                    }

                    override fun onFiveAdResume(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdResume")
                    }

                    override fun onFiveAdStall(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdStall")
                    }

                    override fun onFiveAdStart(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdStart: slotId:${fiveAdInterface.slotId}")
                        if (!isImpression()) {
                            notifyStart()
                        }
                    }

                    override fun onFiveAdViewError(fiveAdInterface: FiveAdInterface, fiveAdErrorCode: FiveAdErrorCode) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdViewError slotId:${fiveAdInterface.slotId}, errorCode:${fiveAdErrorCode.value}")
                        // View errors go through the load-failure path with the SDK error code.
                        notifyLoadFail(AdNetworkError(getAdNetworkKey(), errorCode = fiveAdErrorCode.value))
                    }

                    override fun onFiveAdViewThrough(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: FiveAdViewEventListener.onFiveAdViewThrough")
                        if (!isImpression()) {
                            setViewThrough(true)
                        }
                    }
                }
            }
            return viewEventListener as FiveAdViewEventListener
        }

    private fun postPreload() {
        // Without a current activity this returns without loading, failing or retrying.
        getCurrentActivity()?.let { activity ->
            if (FiveAd.isInitialized()) {
                if (!mSlotId.isNullOrBlank()) { // slotIDが存在すればプリロード実行できる
                    // A missing ad counts as NOT_LOADED. An ad that is already LOADING or LOADED
                    // is kept, and the method returns without a new request.
                    val state = mFiveAdNative?.state ?: FiveAdState.NOT_LOADED
                    if (state != FiveAdState.LOADING && state != FiveAdState.LOADED) {
                        try {
                            // runOnUiThread runs the block at once when already on the UI thread,
                            // and posts it otherwise. The catch below sees only what is thrown on
                            // the calling thread.
                            activity.runOnUiThread {
                                // The new FiveAdNative replaces any previous one. Both listeners
                                // are set before loadAdAsync so the load and view callbacks reach
                                // this worker.
                                mFiveAdNative = FiveAdNative(activity, mSlotId)
                                mFiveAdNative?.apply {
                                    setLoadListener(getLoadListener)
                                    setViewEventListener(getViewEventListener)
                                    loadAdAsync()
                                }
                            }
                        } catch (e: Exception) {
                            notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                        }
                    }
                    return
                }
            }

            // Retry every 3 seconds until the timeout is reached
            if (getRetryCount() * 3000L >= getRetryTimeoutSeconds() * 1000L) {
                // This branch is reached when the SDK is not initialized or slot_id is blank. With
                // a 10 second timeout, counts 0 to 3 give 0, 3000, 6000 and 9000 ms, all below
                // 10000, so four retries are scheduled. At count 4, 12000 ≥ 10000 and the load
                // fails.
                notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                LogUtil.detail("adfurikun", "${getLogPrefix()}: Retry Time Out")
            } else {
                setRetryCount(getRetryCount() + 1)
                AdfurikunSdk.runOnMainThread(Runnable {
                    // Each scheduled retry clears mIsLoading before it checks again.
                    mIsLoading = false
                    postPreload()
                }, 3000L)
                LogUtil.detail("adfurikun", "${getLogPrefix()}: !isInitialized() Retry")
            }
        }
    }

    override fun changeAdSize(adWidth: Int, adHeight: Int) {
        // nothing to do
    }

    override fun getAdNetworkKey(): String {
        return "6018"
    }

    override fun getAdNetworkName(): String
        = "Five Custom"

    override fun isProvideTestMode(): Boolean
        = true

    override fun destroy() {
        // After this, isPrepared reads false because mFiveAdNative is null.
        super.destroy()
        mFiveAdNative = null
        loadListener = null
        viewEventListener = null
    }

    override fun getAdView(): View? {
        return null
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogPrefix()}: init")
        getCurrentActivity()?.let { activity ->
            val appId = adNetworkOptions()?.getString("app_id")
            // Only a null app_id is rejected here. isCheckParams separately applies
            // isAdNetworkParamsValid to both app_id and slot_id.
            if (appId != null) {
                mSlotId = adNetworkOptions()?.getString("slot_id")
                if (!mSlotId.isNullOrBlank()) {
                    // FiveAd is a shared singleton. If it is already initialized, this worker
                    // skips setup and leaves mSdkVersion unchanged.
                    if (!FiveAd.isInitialized()) {
                        val fiveAdConfig = FiveAdConfig(appId).apply {
                            formats = EnumSet.of(FiveAdFormat.VIDEO_REWARD, FiveAdFormat.W320_H180, FiveAdFormat.CUSTOM_LAYOUT)
                            // Test mode is on when either the SDK-wide test mode or this worker's
                            // own test flag is set.
                            isTest = AdfurikunSdk.isAdNetworkTestMode() || mIsTestMode
                        }
                        FiveAd.initialize(activity, fiveAdConfig)
                        mSdkVersion = FiveAd.getSingleton().version.toString()
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: >>>>>> sdk_version:$mSdkVersion")
                    }
                } else {
                    LogUtil.debug_e("adfurikun", "${getLogPrefix()}: init is failed. slot_id is empty")
                }
            } else {
                LogUtil.debug_e("adfurikun", "${getLogPrefix()}: init is failed. app_id is empty")
            }

            // The package name is stored whether or not app_id and slot_id were usable.
            val packageName = adNetworkOptions()?.getString("package_name")
            setPackageName(packageName)
        }
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        if (options == null) {
            return false
        }
        // Both app_id and slot_id must pass isAdNetworkParamsValid. A null bundle or any exception
        // returns false.
        return try {
            isAdNetworkParamsValid(options.getString("app_id"))
                    && isAdNetworkParamsValid(options.getString("slot_id"))
        } catch (e: Exception) {
            false
        }
    }

    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), "com.five_corp.ad.FiveAdNative")
    }

    override fun isPrepared(): Boolean {
        // A null ad or any state other than LOADED gives false.
        val isPrepared = mFiveAdNative?.state == FiveAdState.LOADED
        LogUtil.debug("adfurikun", "${getLogPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun pause() {
        // The checker is stopped before super.pause(), mirroring resume(), which restarts it after
        // super.resume().
        stopViewableChecker()
        super.pause()
    }

    override fun preload() {
        // Resetting the count gives each preload request the full timeout for its retries.
        setRetryCount(0)
        postPreload()
    }

    override fun resume() {
        super.resume()
        startViewableChecker()
    }

    /**
     * Does nothing. Start, impression and view-through are driven by the view event listener.
     */
    override fun play() {
    }
}
