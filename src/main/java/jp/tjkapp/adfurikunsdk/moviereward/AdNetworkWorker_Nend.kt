/*
 * Adapts the Nend video SDK to the mediation worker base class. initWorker reads api_key and
 * adspot_id from the network options and builds an interstitial or rewarded video, chosen by
 * isInterstitial, with a shared listener, a mediation name and the user's age and gender. preload
 * starts an SDK load only when none is running and nothing is loaded yet. The listener's onLoaded
 * records the ad type and reports success, after which isPrepared follows the SDK's loaded flag
 * and the expiry flag. play needs a prior successful initWorker; SDK callbacks become start,
 * finish, close and failure notifications, and destroy releases the ad.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import net.nend.android.NendAdInterstitialVideo
import net.nend.android.NendAdRewardItem
import net.nend.android.NendAdRewardedActionListener
import net.nend.android.NendAdRewardedVideo
import net.nend.android.NendAdUserFeature
import net.nend.android.NendAdVideo
import net.nend.android.NendAdVideoActionListener
import net.nend.android.NendAdVideoPlayingStateListener
import net.nend.android.NendAdVideoType

internal open class AdNetworkWorker_Nend(private val adNetworkKey: String) :
    AdNetworkWorker() {

    /**
     * Stays null until initWorker succeeds and again after destroy; while it is null, preload and
     * play skip the SDK and isPrepared returns false.
     */
    private var nendVideo: NendAdVideo? = null
    /**
     * Set only in onLoaded. NORMAL makes play attach the playing-state listener, and PLAYABLE
     * makes onClosed report the finish of an interstitial.
     */
    private var adType: NendAdVideoType? = null
    private var playingStateListener: NendAdVideoPlayingStateListener? = null

    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "Nend"

    override fun isProvideTestMode(): Boolean = false

    override fun initWorker() {
        LogUtil.debug("adfurikun", getLogPrefix() + ": init")

        // Without an activity the method returns without calling notifyInitFailure, so nendVideo
        // stays null.
        val activity = getCurrentActivity() ?: return
        val apiKey = adNetworkOptions()?.getString("api_key")
        val spotId = adNetworkOptions()?.getString("adspot_id")

        if (apiKey.isNullOrBlank() || spotId.isNullOrBlank()) {
            val msg = getLogPrefix() + ": init is failed. api_key or spot_id is empty"
            LogUtil.debug("adfurikun", msg)
            notifyInitFailure(msg)
            return
        }

        // Both ad types take the spot id as an Int; isCheckParams accepts only an adspot_id that
        // parses to Int.
        nendVideo = if (isInterstitial()) {
            NendAdInterstitialVideo(
                activity, spotId.toInt(), apiKey
            ).apply {
                setActionListener(NendAdListener())
            }
        } else {
            NendAdRewardedVideo(
                activity, spotId.toInt(), apiKey
            ).apply {
                setActionListener(NendAdListener())
            }
        }

        // メディエーション名設定
        nendVideo?.setMediationName("adfurikun")
        nendVideo?.setUserFeature(buildUserFeature())
    }

    override fun destroy() {
        super.destroy()
        // The SDK ad is released after the base cleanup and then dropped, so a later initWorker
        // builds a fresh one.
        nendVideo?.releaseAd()
        nendVideo = null
    }

    private fun buildUserFeature(): NendAdUserFeature {
        val builder = NendAdUserFeature.Builder()
        // Age is sent only when positive, so 0 leaves it unset; any gender other than MALE or
        // FEMALE also leaves gender unset.
        AdfurikunMovieOptions.commonUserAge.let { age ->
            if (age > 0) builder.setAge(age)
        }
        AdfurikunMovieOptions.commonUserGender.let { gender ->
            if (AdfurikunSdk.Gender.MALE == gender) {
                builder.setGender(NendAdUserFeature.Gender.MALE)
            } else if (AdfurikunSdk.Gender.FEMALE == gender) {
                builder.setGender(NendAdUserFeature.Gender.FEMALE)
            }
        }
        return builder.build()
    }

    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), "net.nend.android.NendAdVideo")
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.detail("adfurikun", getLogPrefix() + " : preload() already loading. skip")
            return
        }
        // super.preload runs only when a load will actually start, so an already loaded ad
        // triggers neither the base bookkeeping nor a second loadAd.
        nendVideo?.let { ad ->
            if (ad.isLoaded.not()) {
                super.preload()
                ad.loadAd()
            }
        }
    }

    override fun isPrepared(): Boolean {
        // A null ad makes the comparison false, and an expired ad counts as not prepared even if
        // the SDK still reports it loaded.
        val isPrepared = nendVideo?.isLoaded == true && !isExpire
        LogUtil.debug("adfurikun", getLogPrefix() + ": try isPrepared: " + isPrepared)
        return isPrepared
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        // For example, adspot_id "123" with a valid api_key passes, while "abc" or a missing value
        // fails; any exception also yields false.
        return try {
            options?.let {
                isAdNetworkParamsValid(it.getString("api_key")) &&
                        it.getString("adspot_id")?.toIntOrNull() != null
            } ?: false
        } catch (e: Exception) {
            false
        }
    }

    override fun play() {
        super.play()
        val activity = getCurrentActivity() ?: return
        nendVideo?.let { ad ->
            val sound = AdfurikunMovieOptions.soundStatus
            // Mute only applies to interstitials, since the safe cast gives null for a rewarded
            // ad. Sound values other than ENABLE or DISABLE keep the SDK default.
            if (sound == AdfurikunSdk.Sound.ENABLE) {
                (ad as? NendAdInterstitialVideo)?.setMuteStartPlaying(false)
            } else if (sound == AdfurikunSdk.Sound.DISABLE) {
                (ad as? NendAdInterstitialVideo)?.setMuteStartPlaying(true)
            }
            // Only NORMAL videos get the playing-state listener, whose onCompleted reports the
            // interstitial finish.
            if (NendAdVideoType.NORMAL == adType) {
                ad.playingState().setPlayingStateListener(getPlayingStateListener())
            }
            ad.showAd(activity)
        }
        // resetPlaying in onClosed or onFailedToPlay clears this flag again.
        setPlaying(true)
    }

    private fun getPlayingStateListener(): NendAdVideoPlayingStateListener? {
        // The listener is built on first use and cached, so repeated play calls reuse one object.
        return playingStateListener
            ?: object : NendAdVideoPlayingStateListener {
                override fun onStarted(nendAdVideo: NendAdVideo) {
                    LogUtil.detail("adfurikun", getLogPrefix() + ": NendAdVideoPlayingStateListener onStarted")
                }

                override fun onStopped(nendAdVideo: NendAdVideo) {
                    LogUtil.detail("adfurikun", getLogPrefix() + ": NendAdVideoPlayingStateListener onStopped")
                }

                override fun onCompleted(nendAdVideo: NendAdVideo) {
                    LogUtil.detail("adfurikun", getLogPrefix() + ": NendAdVideoPlayingStateListener onCompleted")
                    // Rewarded ads report their finish from onRewarded instead, so only
                    // interstitials finish here.
                    if (isInterstitial()) {
                        notifyFinishPlaying()
                    }
                }
            }.also { playingStateListener = it }
    }

    private inner class NendAdListener : NendAdVideoActionListener, NendAdRewardedActionListener {
        override fun onAdClicked(nendAdVideo: NendAdVideo) {
            LogUtil.detail("adfurikun", getLogPrefix() + ": NendAdVideoListener onAdClicked")
        }

        override fun onClosed(nendAdVideo: NendAdVideo) {
            LogUtil.detail("adfurikun", getLogPrefix() + ": NendAdVideoListener onClosed")
            // A playable interstitial gets no playing-state listener, so its finish is reported on
            // close, before the close notification.
            if (isInterstitial() && NendAdVideoType.PLAYABLE == adType) {
                notifyFinishPlaying()
            }
            notifyAdClose()
            resetPlaying()
        }

        override fun onFailedToLoad(nendAdVideo: NendAdVideo, errorCode: Int) {
            LogUtil.detail("adfurikun", getLogPrefix() + ": NendAdVideoListener onFailedToLoad")
            // The same key and SDK error code are both sent and passed to notifyLoadFail.
            sendLoadFail(getAdNetworkKey(), errorCode, null, true)
            notifyLoadFail(AdNetworkError(getAdNetworkKey(), errorCode))
        }

        override fun onFailedToPlay(nendAdVideo: NendAdVideo) {
            LogUtil.detail("adfurikun", getLogPrefix() + ": NendAdVideoListener onFailedToPlay")
            notifyFailedPlaying()
            resetPlaying()
        }

        override fun onInformationClicked(nendAdVideo: NendAdVideo) {
            LogUtil.detail("adfurikun", getLogPrefix() + ": NendAdVideoListener InformationClicked")
        }

        override fun onLoaded(nendAdVideo: NendAdVideo) {
            LogUtil.detail("adfurikun", getLogPrefix() + ": NendAdVideoListener onLoaded")
            // If reading the type throws, adType keeps its previous value and success is still
            // reported.
            try {
                adType = nendAdVideo.type
            } catch (_: Exception) {
            }
            notifyPrepareSuccess()
        }

        override fun onShown(nendAdVideo: NendAdVideo) {
            LogUtil.detail("adfurikun", getLogPrefix() + ": NendAdVideoListener onShown")
            notifyStartPlaying()
        }

        override fun onRewarded(nendAdVideo: NendAdVideo, nendAdRewardItem: NendAdRewardItem) {
            LogUtil.detail("adfurikun", getLogPrefix() + ": NendAdRewardedListener onRewarded")
            notifyFinishPlaying()
        }
    }
}
