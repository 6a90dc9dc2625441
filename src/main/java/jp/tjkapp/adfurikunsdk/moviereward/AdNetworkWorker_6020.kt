/*
 * Adapts MoPub ads to the AdNetworkWorker base class. initWorker reads ad_unit_id from the network
 * options, starts the MoPub SDK if it is not yet initialized and, in interstitial mode, creates a
 * MoPubInterstitial. In rewarded mode the global MoPubRewardedVideos API is used instead. preload,
 * isPrepared and play all branch on isInterstitial() in the same way. Two lazily built, reused
 * listeners turn MoPub callbacks into the base class's notify calls, and both depend on mAdUnitId,
 * which initWorker sets.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.mopub.common.MediationSettings
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos

/**
 *  MoPub Movie ad network worker class
 *
 */
class AdNetworkWorker_6020 : AdNetworkWorker() {
    /**
     * Non-null only after initWorker succeeds in interstitial mode.
     */
    private var interstitial: MoPubInterstitial? = null
    private var interstitialListener: MoPubInterstitial.InterstitialAdListener? = null
    private var rewardedVideoListener: MoPubRewardedVideoListener? = null
    private var mAdUnitId: String? = null

    /**
     * Built on first access and cached, so the same listener object is attached to the
     * interstitial each time.
     */
    private val interstitialAdListener : MoPubInterstitial.InterstitialAdListener?
        get() {
            if (interstitialListener == null) {
                interstitialListener = object : MoPubInterstitial.InterstitialAdListener {
                    override fun onInterstitialLoaded(mpInterstitial: MoPubInterstitial?) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: InterstitialAdListener.onInterstitialLoaded")
                        notifyPrepareSuccess()
                    }

                    override fun onInterstitialFailed(mpInterstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: InterstitialAdListener.onInterstitialFailed errorCode=${errorCode?.name}")
                        // A null error code is reported as 0. The failure is sent first and the
                        // load-fail notification follows.
                        sendLoadFail(getAdNetworkKey(), errorCode?.intCode ?: 0, null, true)
                        notifyLoadFail(AdNetworkError(getAdNetworkKey(), errorCode?.intCode ?: 0))

                    }

                    override fun onInterstitialShown(mpInterstitial: MoPubInterstitial?) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: InterstitialAdListener.onInterstitialShown")
                        notifyStartPlaying()
                    }

                    override fun onInterstitialClicked(mpInterstitial: MoPubInterstitial?) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: InterstitialAdListener.onInterstitialClicked")
                    }

                    // A dismissed interstitial has no completion event, so notifyFinishPlaying
                    // runs first, then notifyAdClose, then onCloseFinished.
                    override fun onInterstitialDismissed(mpInterstitial: MoPubInterstitial?) {
                        LogUtil.debug("adfurikun", "${getLogPrefix()}: InterstitialAdListener.onInterstitialDismissed")
                        // 全画面広告は閉じた時点で再生成功とみなす
                        notifyFinishPlaying()
                        notifyAdClose()
                        onCloseFinished()
                    }
                }
            }
            return interstitialListener
        }

    private val rewardedVideoAdListener : MoPubRewardedVideoListener?
        get() {
            // This listener is registered globally through setRewardedVideoListener. Each callback
            // therefore ignores events unless mAdUnitId is non-blank and equal to the event's id.
            // For example, with a blank mAdUnitId every event is dropped.
            if (rewardedVideoListener == null) {
                rewardedVideoListener = object : MoPubRewardedVideoListener {
                    override fun onRewardedVideoStarted(adUnitId: String) {
                        if (mAdUnitId?.isNotBlank() != true
                                || mAdUnitId != adUnitId) return

                        LogUtil.debug("adfurikun", "${getLogPrefix()}: MoPubRewardedVideoListener.onRewardedVideoStarted")
                        notifyStartPlaying()
                    }

                    override fun onRewardedVideoClicked(adUnitId: String) {
                        if (mAdUnitId?.isNotBlank() != true
                                || mAdUnitId != adUnitId) return

                        LogUtil.debug("adfurikun", "${getLogPrefix()}: MoPubRewardedVideoListener.onRewardedVideoClicked")
                    }

                    override fun onRewardedVideoClosed(adUnitId: String) {
                        if (mAdUnitId?.isNotBlank() != true
                                || mAdUnitId != adUnitId) return

                        LogUtil.debug("adfurikun", "${getLogPrefix()}: MoPubRewardedVideoListener.onRewardedVideoClosed")

                        notifyAdClose()
                        onCloseFinished()
                    }

                    override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
                        // Completion carries a set of ids, so membership is tested instead of
                        // equality. The `?: ""` only satisfies the type checker, because a null id
                        // has already returned.
                        if (mAdUnitId?.isNotBlank() != true || !adUnitIds.contains(mAdUnitId ?: "")) return

                        LogUtil.debug("adfurikun", "${getLogPrefix()}: MoPubRewardedVideoListener.onRewardedVideoCompleted isSuccessful=${reward.isSuccessful}")

                        if (reward.isSuccessful) {
                            // 再生完了時の広告成功
                            notifyFinishPlaying()
                        } else {
                            // 再生失敗時の広告失敗
                            notifyFailedPlaying()
                        }
                    }

                    override fun onRewardedVideoLoadSuccess(adUnitId: String) {
                        if (mAdUnitId?.isNotBlank() != true
                                || mAdUnitId != adUnitId) return

                        LogUtil.debug("adfurikun", "${getLogPrefix()}: MoPubRewardedVideoListener.onRewardedVideoLoadSuccess")

                        // A load success is passed on only if isPrepared also finds available
                        // rewards. Otherwise neither success nor failure is notified.
                        if (isPrepared()) {
                            notifyPrepareSuccess()
                        }
                    }

                    override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
                        if (mAdUnitId?.isNotBlank() != true
                                || mAdUnitId != adUnitId) return

                        LogUtil.debug("adfurikun", "${getLogPrefix()}: MoPubRewardedVideoListener.onRewardedVideoPlaybackError")

                        notifyFailedPlaying()
                    }

                    override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
                        if (mAdUnitId?.isNotBlank() != true
                                || mAdUnitId != adUnitId) return

                        LogUtil.debug("adfurikun", "${getLogPrefix()}: MoPubRewardedVideoListener.onRewardedVideoLoadFailure")

                        sendLoadFail(getAdNetworkKey(), errorCode.intCode, null, true)
                        notifyLoadFail(AdNetworkError(getAdNetworkKey(), errorCode.intCode))
                    }
                }
            }
            return rewardedVideoListener
        }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogPrefix()}: init")
        val activity = getCurrentActivity() ?: return
        val bundle = adNetworkOptions()
        mAdUnitId = bundle?.getString("ad_unit_id")

        // A missing or blank id fails init before any SDK or interstitial setup, so interstitial
        // stays null.
        if (mAdUnitId.isNullOrBlank()) {
            val message = "${getLogPrefix()}: init is failed. ad_unit_id is empty"
            LogUtil.debug("adfurikun", message)
            notifyInitFailure(message)
            return
        }
        // The SDK is initialized only once, configured with this worker's ad unit id. Completion
        // is only logged, and the code below does not wait for it.
        if (!MoPub.isSdkInitialized()) {
            MoPub.initializeSdk(activity, SdkConfiguration.Builder(mAdUnitId ?: "").build(),
                    object: SdkInitializationListener {
                override fun onInitializationFinished() {
                    LogUtil.debug("adfurikun", "${getLogPrefix()}: SdkInitializationListener.onInitializationFinished")
                }
            })
        }

        // The interstitial is created and its listener attached only in interstitial mode.
        // Rewarded mode attaches its listener in preload and play.
        if (isInterstitial()) {
            interstitial = MoPubInterstitial(activity, mAdUnitId ?: "")
            interstitial?.setInterstitialAdListener(interstitialAdListener)
        }
        // SDKのバージョン
        mSdkVersion = "5.16.4"

        LogUtil.debug("adfurikun", "${getLogPrefix()}: >>>>>> sdk_version:$mSdkVersion")
    }

    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), "com.mopub.common.MoPub")
    }

    override fun getAdNetworkKey(): String = "6020"

    override fun getAdNetworkName(): String = "MoPub"

    override fun isPrepared(): Boolean {
        val adUnitId = mAdUnitId
        // Interstitial readiness comes from isReady. Rewarded readiness needs three things: a
        // non-null id, hasRewardedVideo, and a non-empty reward list. A null reward list counts as
        // not ready.
        var isPrepared = if (isInterstitial()) {
            interstitial?.isReady ?: false
        } else {
            adUnitId != null
                    && MoPubRewardedVideos.hasRewardedVideo(adUnitId)
                    && MoPubRewardedVideos.getAvailableRewards(adUnitId)?.isNotEmpty() ?: false
        }
        LogUtil.debug("adfurikun", "${getLogPrefix()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        // The base class's play runs before showing. If no interstitial was created, nothing is
        // shown.
        super.play()
        if (isInterstitial()) {
            interstitial?.show()
        } else {
            mAdUnitId?.let {
                // The listener is set again right before showing, so this worker's listener is the
                // one registered when events arrive.
                MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoAdListener)
                MoPubRewardedVideos.showRewardedVideo(it)
            }
        }
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        if (options == null) return false
        return try {
            // Returns false for null options or if the validation throws.
            isAdNetworkParamsValid(options.getString("ad_unit_id"))
        } catch (_: Exception) {
            false
        }
    }

    override fun preload() {
        // While mIsLoading is set, a second preload is skipped.
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${getLogPrefix()} : preload() already loading. skip")
            return
        }

        if (isInterstitial()) {
            super.preload()
            interstitial?.load()
        } else {
            // With no id in rewarded mode, the method returns before super.preload, so the base
            // preload is not run.
            val adUnitId = mAdUnitId ?: return
            super.preload()

            MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoAdListener)

            // No mediation settings are passed, so the vararg spread is empty.
            val mediationSettings = arrayOf<MediationSettings>()
            MoPubRewardedVideos.loadRewardedVideo(adUnitId, *mediationSettings)
        }
    }

    /**
     * This network offers no test mode.
     */
    override fun isProvideTestMode() = false
}
