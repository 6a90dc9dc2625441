/*
 * Wraps one Google Mobile Ads interstitial. init stores the ad unit id, load requests an ad only
 * when none is held, and play shows the held ad with a fresh full-screen callback. Load and show
 * callbacks both report to the single listener set by setListener. They clear the held ad after a
 * load failure, a show failure or a dismissal, so isPrepared turns false and another load is
 * needed before the next play. destroy drops the ad, the callback, the listener and the ad unit
 * id, after which load does nothing until init is called again.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * インタースティシャルクラス
 */
class AdMobHighInterstitial {

    /**
     * Created lazily and reused for every load until destroy clears it.
     */
    private var loadCallback: InterstitialAdLoadCallback? = null

    private var interstitialAd: InterstitialAd? = null

    private var fullScreenListener: AdMobHighFullScreenListener? = null
    private var adUnitId: String? = null

    /**
     * Because the same callback serves every load, results go to whichever listener is set when
     * they arrive.
     */
    private fun getLoadCallback(): InterstitialAdLoadCallback? {
        if (loadCallback == null) {
            loadCallback = object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@AdMobHighInterstitial.interstitialAd = interstitialAd
                    fullScreenListener?.onPrepareSuccess()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // A failed load leaves no ad, so isPrepared stays false and load may be
                    // retried.
                    interstitialAd = null
                    fullScreenListener?.onPrepareFailure(adError.code, adError.message)
                }
            }
        }
        return loadCallback
    }

    private fun getFullScreenCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                // On dismissal, onFinishPlaying is reported before onAdClose.
                fullScreenListener?.onFinishPlaying()
                fullScreenListener?.onAdClose()
                // Clearing the ad here lets the next load request a new one.
                interstitialAd = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                fullScreenListener?.onFailedPlaying(adError.code, adError.message)
                interstitialAd = null
            }

            override fun onAdImpression() {
                super.onAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                fullScreenListener?.onStartPlaying()
            }
        }
    }

    /**
     * 利用設定・リスナーのクリア.
     */
    fun destroy() {
        interstitialAd = null
        loadCallback = null
        fullScreenListener = null
        adUnitId = null
    }

    /**
     * インタースティシャル広告の初回処理 必ず再生前に1回呼び出しが必要.
     */
    fun init(adUnitId: String?) {
        this.adUnitId = adUnitId
    }

    /**
     * Check if the loading completed.
     *
     * @return Loading status of a interstitial, TRUE : done, FALSE : not.
     */
    fun isPrepared(): Boolean {
        return interstitialAd != null
    }

    /**
     * (admob age) インタースティシャル広告のロード処理 必ずインタースティシャル初期処理の後に呼び出し.
     * 広告表示の前にロード完了することが望ましい.
     *
     * @param activity  activity.
     */
    fun load(activity: Activity?) {
        // The request is skipped while an ad is already held, so repeated calls before play do not
        // replace it.
        if (activity != null && !adUnitId.isNullOrBlank() && !isPrepared()) {
            InterstitialAd.load(
                activity,
                adUnitId,
                AdManagerAdRequest.Builder().build(),
                getLoadCallback()
            )
        }
    }

    /**
     * (admob age) インタースティシャル広告の再生処理 . 全画面表示にてインタースティシャル広告を表示する.
     *
     * @param activity  activity.
     */
    fun play(activity: Activity?) {
        if (activity != null) {
            interstitialAd?.let {
                // A new callback object is attached on every play, and it reports to the current
                // listener.
                it.fullScreenContentCallback = getFullScreenCallback()
                it.show(activity)
            }
        }
    }

    fun setListener(listener: AdMobHighFullScreenListener?) {
        fullScreenListener = listener
    }
}
