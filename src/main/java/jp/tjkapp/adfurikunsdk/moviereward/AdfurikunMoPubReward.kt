/*
 * Adapts an Adfurikun movie reward ad to MoPub's BaseAd contract as a full-screen rewarded ad.
 * load reads the app id from the extras and creates the reward. It registers one lazily created
 * listener, calls onResume and then starts loading. Prepare callbacks report the load result to
 * mLoadListener. Playback callbacks go to mInteractionListener only when the event's app id
 * matches the stored appId. show plays only a prepared reward. onInvalidate destroys the reward
 * and clears appId, which also silences any callbacks that arrive later, since every callback
 * requires a non-blank appId.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.view.View
import com.mopub.common.LifecycleListener
import com.mopub.common.MoPubReward
import com.mopub.mobileads.AdData
import com.mopub.mobileads.BaseAd
import com.mopub.mobileads.MoPubErrorCode

class AdfurikunMoPubReward : BaseAd() {
    companion object {
        /**
         * Extras key read by both checkAndInitializeSdk and load.
         */
        private const val APP_ID_KEY = "appid"
    }

    private val tag = AdfurikunMoPubReward::class.java.simpleName

    /**
     * Also gates every listener callback, so clearing it in onInvalidate stops events from
     * reaching MoPub.
     */
    private var appId: String? = null
    private var reward: AdfurikunMovieReward? = null
    private var rewardListener: AdfurikunMovieRewardListener? = null

    override fun checkAndInitializeSdk(launcherActivity: Activity, adData: AdData): Boolean {
        val extras = adData.extras
        // Returns false before assigning, so an earlier appId survives an empty-extras check.
        if (extras.isEmpty()) {
            LogUtil.debug("adfurikun", tag + ": checkAndInitializeSdk No extras provided")
            return false
        }

        appId = if (extras.containsKey(APP_ID_KEY)) extras[APP_ID_KEY] else null

        return !(appId.isNullOrBlank())
    }

    override fun getAdNetworkId(): String {
        // Reports an empty string when no id is stored.
        return appId ?: ""
    }

    override fun show() {
        // play is called only when the reward reports it is prepared; otherwise the show fails.
        super.show()
        // A null reward, before load or after onInvalidate, also ends in VIDEO_PLAYBACK_ERROR.
        reward?.takeIf { it.isPrepared() }?.play() ?: mInteractionListener?.onAdFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR)
    }

    override fun load(context: Context, adData: AdData) {
        val extras = adData.extras
        if (extras.isEmpty()) {
            LogUtil.debug("adfurikun", tag + ": load No extras provided")
            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
            return
        }

        // Overwrites any earlier id; a blank value is rejected just below with a configuration
        // error.
        appId = if (extras.containsKey(APP_ID_KEY)) extras[APP_ID_KEY] else null

        if (appId.isNullOrBlank()) {
            LogUtil.debug("adfurikun", tag + ": load No extras provided")
            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
            return
        }

        // A context that is not an Activity is passed as null. The listener is set and onResume is
        // called before load() so that prepare callbacks are delivered.
        reward = AdfurikunMovieReward(appId, context as? Activity).apply {
            LogUtil.debug("adfurikun", "$tag: AdfurikunMovieReward init")

            setAdfurikunMovieRewardListener(getOrCreateRewardListener())
            onResume()

            load()
        }
    }

    /**
     * Once appId is null, the listener's isNullOrBlank checks drop any callbacks still arriving
     * for the destroyed reward.
     */
    override fun onInvalidate() {
        reward?.onDestroy()
        reward = null

        appId = null

        rewardListener = null
    }

    /**
     * No lifecycle events are forwarded for this ad.
     */
    override fun getLifecycleListener(): LifecycleListener? {
        return null
    }

    /**
     * There is no embeddable view; the ad is shown through show.
     */
    override fun getAdView(): View? {
        return null
    }

    /**
     * Playback callbacks need both a non-blank appId and a matching data.adfurikunAppId; with
     * appId "A", an event for "B" is ignored.
     */
    private fun getOrCreateRewardListener(): AdfurikunMovieRewardListener {
        if (rewardListener == null) {
            rewardListener = object : AdfurikunMovieRewardListener {
                override fun onAdClose(data: MovieRewardData) {
                    LogUtil.debug("adfurikun", "$tag: AdfurikunMovieRewardListener.onAdClose appId=${data.adfurikunAppId}")
                    /*
                     * Reward Ad Close
                     */
                    if (!appId.isNullOrBlank() && appId == data.adfurikunAppId) {
                        mInteractionListener?.onAdDismissed()
                    }
                }

                override fun onFailedPlaying(data: MovieRewardData) {
                    LogUtil.debug("adfurikun", "$tag: AdfurikunMovieRewardListener.onFailedPlaying appId=${data.adfurikunAppId}")
                    /*
                     * Reward Ad Falled Playing
                     */
                    if (!appId.isNullOrBlank() && appId == data.adfurikunAppId) {
                        mInteractionListener?.onAdFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR)
                    }
                }

                override fun onFinishedPlaying(data: MovieRewardData) {
                    LogUtil.debug("adfurikun", "$tag: AdfurikunMovieRewardListener.onFinishedPlaying appId=${data.adfurikunAppId}")
                    /*
                     * Reward Ad Finished Playing
                     */
                    if (!appId.isNullOrBlank() && appId == data.adfurikunAppId) {
                        // Completion is reported as a successful reward with an empty label and an
                        // amount of 0.
                        mInteractionListener?.onAdComplete(MoPubReward.success("", 0))
                    }
                }

                // Prepare callbacks carry no app id, so they check only that appId is set. Every
                // failure maps to NO_FILL.
                override fun onPrepareFailure(error: AdfurikunMovieError?) {
                    LogUtil.debug("adfurikun", "$tag: AdfurikunMovieRewardListener.onPrepareFailure errorCode=${error?.errorCode}")
                    /*
                     * Reward Ad Load Failed
                     */
                    if (!appId.isNullOrBlank()) {
                        mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                    }
                }

                override fun onPrepareSuccess(isManualMode: Boolean) {
                    LogUtil.debug("adfurikun", "$tag: AdfurikunMovieRewardListener.onPrepareSuccess")
                    /*
                     * Reward Ad Load Success
                     */
                    if (!appId.isNullOrBlank()) {
                        mLoadListener?.onAdLoaded()
                    }
                }

                override fun onStartPlaying(data: MovieRewardData) {
                    LogUtil.debug("adfurikun", "$tag: AdfurikunMovieRewardListener.onStartPlaying appId=${data.adfurikunAppId}")
                    /*
                     * Reward Ad Start Playing
                     */
                    if (!appId.isNullOrBlank() && appId == data.adfurikunAppId) {
                        // One play start sends two events: first the impression, then the shown
                        // notice.
                        mInteractionListener?.onAdImpression()
                        mInteractionListener?.onAdShown()
                    }
                }
            }
        }
        // Not null here, because it was assigned above if it was empty.
        return rewardListener!!
    }

}
