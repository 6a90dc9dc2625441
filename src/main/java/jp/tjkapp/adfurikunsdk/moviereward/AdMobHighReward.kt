/*
 * Wraps a Google Mobile Ads rewarded ad for one ad unit: init stores the unit id, load requests an
 * ad through a shared load callback, and play shows the loaded ad with a new full-screen callback.
 * The loaded RewardedAd in reward is the shared state. isPrepared only checks it, and load returns
 * early while it is set. Showing fails or the ad is closed, and either case clears it so the next
 * load can run. Every outcome goes to the registered AdMobHighFullScreenListener, and events that
 * fire while no listener is set are dropped.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobHighReward {

    private var adUnitId: String? = null
    private var rewardEarned: Boolean = false
    private var fullScreenListener: AdMobHighFullScreenListener? = null
    private var loadCallback: RewardedAdLoadCallback? = null
    private var reward: RewardedAd? = null

    /**
     * Builds the load callback on first use and reuses it for each later load; destroy clears it,
     * so the next load builds a new one.
     */
    private fun getLoadCallback(): RewardedAdLoadCallback? {
        if (null == loadCallback) {
            loadCallback = object : RewardedAdLoadCallback() {
                // Storing the ad makes isPrepared true, and later load calls then return without
                // requesting again.
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    // リワードが準備できた
                    reward = rewardedAd
                    fullScreenListener?.onPrepareSuccess()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // リワードの準備ができなかった（認証されてない/広告在庫なし等）
                    reward = null
                    fullScreenListener?.onPrepareFailure(adError.code, adError.message)
                }
            }
        }
        return loadCallback
    }

    /**
     * A new callback is attached on each play; rewardEarned is reset when the ad shows and read
     * when it is dismissed.
     */
    private fun createFullScreenCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                // フルスクリーン広告が表示されました
                rewardEarned = false
                fullScreenListener?.onStartPlaying()
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                // ユーザーがフルスクリーン広告を閉じました
                // リワードの受け取りを確認し .onUserEarnedReward より後に呼び出されます
                if (!rewardEarned) {
                    // Reached when the ad closes before onUserEarnedReward set rewardEarned; the
                    // play is reported as failed with code -1 and an empty message, and onAdClose
                    // follows.
                    fullScreenListener?.onFailedPlaying(-1, "")
                }
                fullScreenListener?.onAdClose()
                // With the ad cleared, isPrepared is false and load will request a new ad.
                reward = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                // フルスクリーン広告の初期化が終わっていない等で表示に失敗
                fullScreenListener?.onFailedPlaying(adError.code, adError.message)
                reward = null
            }

            override fun onAdImpression() {
                super.onAdImpression()
                // インプレッションが記録されました
            }
        }
    }

    /**
     * 広告ユニットID登録
     *
     * @param adUnitId 広告ユニットID
     */
    fun init(adUnitId: String?) {
        this.adUnitId = adUnitId
    }

    /**
     * リワードを読み込み
     */
    fun load(activity: Activity?) {
        // Nothing is requested without an activity or a non-blank unit id, or while an ad is
        // already held.
        if (null == activity || adUnitId.isNullOrBlank() || isPrepared()) {
            return
        }
        // adUnitId is a mutable property, so it cannot be smart-cast after the check above; the
        // elvis supplies the non-null value.
        RewardedAd.load(activity, adUnitId ?: return,
            AdManagerAdRequest.Builder().build(), getLoadCallback())
    }

    /**
     * リワードが準備できたか評価
     *
     * @return true:準備できた false:まだ準備できてない
     */
    fun isPrepared(): Boolean {
        return null != reward
    }

    /**
     * リワード再生
     */
    fun play(activity: Activity?) {
        if (null == activity) {
            return
        }
        // When no ad is loaded, nothing is shown and no listener event is sent.
        reward?.apply {
            fullScreenContentCallback = createFullScreenCallback()
            show(activity, object : OnUserEarnedRewardListener {
                override fun onUserEarnedReward(rewardItem: RewardItem) {
                    // フルスクリーン広告を見て報酬が発生
                    rewardEarned = true
                    fullScreenListener?.onFinishPlaying()
                }
            })
        }
    }

    /**
     * リワード広告イベントリスナ登録
     *
     * @param fullScreenListener リスナー
     */
    fun setListener(fullScreenListener: AdMobHighFullScreenListener?) {
        this.fullScreenListener = fullScreenListener
    }

    /**
     * オブジェクト破棄
     */
    fun destroy() {
        // Everything is cleared, so isPrepared becomes false, and load does nothing until init is
        // called again.
        reward = null
        loadCallback = null
        fullScreenListener = null
        adUnitId = null
    }

}
