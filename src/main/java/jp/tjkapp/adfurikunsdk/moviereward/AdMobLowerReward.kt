/*
 * Wraps the legacy Google Mobile Ads rewarded API. init stores an ad unit id, load builds a
 * RewardedAd and loads it through a cached load callback, and play shows it with a fresh show
 * callback. Load and show events go to the listener given to setListener. rewardEarned is cleared
 * when the ad opens and set on reward, and at close it decides whether a cancel is reported. init
 * and setListener should come before load, and destroy clears all held state.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.annotation.SuppressLint
import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * AdMob下位バージョンを使う場合の広告表示クラス
 *
 */
class AdMobLowerReward {
    private var rewardedAd : RewardedAd? = null
    private var loadCallback : RewardedAdLoadCallback? = null
    private var mFullScreenListener : AdMobLowerFullScreenListener? = null
    private var rewardEarned = false
    private var adUnitId : String? = null

    /**
     * The callback is built once and then cached. It reads mFullScreenListener when an event
     * fires, so a listener set later is still notified. After destroy the callback is rebuilt on
     * its next use.
     */
    private fun getLoadCallback() : RewardedAdLoadCallback? {
        // created once and reused for every load
        if (loadCallback == null) {
            loadCallback = object : RewardedAdLoadCallback() {
                override fun onRewardedAdLoaded() {
                    mFullScreenListener?.onPrepareSuccess()
                }

                override fun onRewardedAdFailedToLoad(errorCode: Int) {
                    mFullScreenListener?.onPrepareFailure(errorCode)
                }
            }
        }
        return loadCallback
    }

    /**
     * Each play gets a new show callback, but they all share the rewardEarned flag.
     */
    private fun getRewardCallback() : RewardedAdCallback {
        return object : RewardedAdCallback(){
            override fun onRewardedAdOpened() {
                // Ad opened.
                rewardEarned = false
                mFullScreenListener?.onStartPlaying()
            }

            /**
             * If the ad closes without a prior reward, failure with -1 is reported before
             * onAdClose. With a reward the listener sees onFinishPlaying and then onAdClose.
             */
            override fun onRewardedAdClosed() {
                // Ad closed.
                // "-1" means canceled
                if (!rewardEarned) mFullScreenListener?.onFailedPlaying(-1)
                mFullScreenListener?.onAdClose()
            }

            override fun onUserEarnedReward(rewardItem: RewardItem) {
                // User earned reward.
                rewardEarned = true
                mFullScreenListener?.onFinishPlaying()
            }

            override fun onRewardedAdFailedToShow(errorCode: Int) {
                // Ad failed to display.
                mFullScreenListener?.onFailedPlaying(errorCode)
            }
        }
    }

    fun destroy() {
        rewardedAd = null
        loadCallback = null
        mFullScreenListener = null
        adUnitId = null
    }

    fun init(adUnitId : String?) {
        this.adUnitId = adUnitId
    }

    fun isPrepared() : Boolean {
        return rewardedAd?.isLoaded ?: false
    }

    @SuppressLint("MissingPermission")
    fun load(activity: Activity?) {
        activity ?: return
        // The load is skipped for a null or blank id, or when an ad is already loaded, so repeated
        // calls never replace a ready ad.
        if (adUnitId?.isNotBlank() != true || isPrepared()) return
        rewardedAd = RewardedAd(activity, adUnitId)
        val loader = getLoadCallback()
        rewardedAd?.loadAd(AdRequest.Builder().build(), loader)
    }

    fun play(activity: Activity?) {
        activity ?: return
        // Nothing is shown if load was never called, because rewardedAd is still null.
        rewardedAd?.show(activity, getRewardCallback())
    }

    fun setListener(listener: AdMobLowerFullScreenListener?) {
        this.mFullScreenListener = listener
    }
}
