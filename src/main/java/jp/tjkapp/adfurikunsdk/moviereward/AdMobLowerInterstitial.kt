/*
 * Wraps an InterstitialAd. init creates the ad object for an activity and unit id and attaches one
 * shared AdListener. load requests an ad, play shows it, and isLoading and isPrepared read the ad
 * object's state. Calls must follow init: before it, load and play do nothing and both checks
 * return false. Ad events reach the AdMobLowerFullScreenListener as prepare, start, click and
 * close callbacks.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.annotation.SuppressLint
import android.app.Activity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdMobLowerInterstitial {

    private var adListener: AdListener? = null
    private var interstitialAd: InterstitialAd? = null
    private var fullScreenListener: AdMobLowerFullScreenListener? = null

    /**
     * Created on first use and reused by each ad object that init creates; destroy clears it.
     */
    private fun getAdListener(): AdListener? {
        if (null == adListener) {
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // インタースティシャルの準備完了
                    fullScreenListener?.onPrepareSuccess()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    // インタースティシャルの準備ができなかった
                    fullScreenListener?.onPrepareFailure(errorCode)
                }

                override fun onAdOpened() {
                    // インタースティシャルが表示された
                    fullScreenListener?.onStartPlaying()
                }

                override fun onAdClicked() {
                    // 広告がタップされた
                    fullScreenListener?.onAdClicked()
                }

                override fun onAdImpression() {
                }

                // Closing is reported as finished and then closed; no check is made on whether the
                // ad was watched to the end.
                override fun onAdClosed() {
                    // インタースティシャルが閉じられた
                    fullScreenListener?.onFinishPlaying()
                    fullScreenListener?.onAdClose()
                }
            }
        }
        return adListener
    }

    /**
     * 広告ユニット登録
     *
     * @param activity アクティビティ
     * @param adUnitId 広告ユニットID
     */
    fun init(activity: Activity?, adUnitId: String?) {
        // With no activity or a blank unit id, any earlier ad object is kept.
        if (null == activity || adUnitId.isNullOrBlank()) {
            return
        }
        // Each valid init replaces the previous ad object, so a load made on the old one no longer
        // counts.
        interstitialAd = InterstitialAd(activity).apply {
            this.adUnitId = adUnitId
            adListener = this@AdMobLowerInterstitial.getAdListener()
        }
    }

    /**
     * ロード中か評価
     *
     * @return true:ロード中 false:ロード中でない
     */
    fun isLoading(): Boolean {
        // False before init or after destroy.
        return interstitialAd?.isLoading ?: false
    }

    /**
     * インタースティシャルが準備できたか評価
     *
     * @return true:準備できた false:まだ準備できてない
     */
    fun isPrepared(): Boolean {
        return interstitialAd?.isLoaded ?: false
    }

    /**
     * インタースティシャル読み込み開始
     */
    @SuppressLint("MissingPermission")
    fun load() {
        interstitialAd?.loadAd(AdRequest.Builder().build())
    }

    /**
     * インタースティシャルを再生
     */
    fun play() {
        interstitialAd?.show()
    }

    /**
     * インタースティシャル広告イベントリスナ登録
     *
     * @param fullScreenListener リスナー
     */
    fun setListener(fullScreenListener: AdMobLowerFullScreenListener?) {
        this.fullScreenListener = fullScreenListener
    }

    /**
     * 破棄
     */
    fun destroy() {
        // Only drops references; nothing is called on the ad object.
        interstitialAd = null
        adListener = null
        fullScreenListener = null
    }

}
