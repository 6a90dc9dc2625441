/*
 * Wraps a PublisherAdView banner. load builds a new view for the given unit and size, attaches one
 * shared AdListener and starts the request, and getBannerView hands that view to the caller for
 * display. The loaded flag is cleared at each load and set by the listener, and together with
 * bannerView it decides isPrepared. pause and resume pass lifecycle calls to the current view, and
 * destroy releases it. Load results and opens are forwarded to the AdMobLowerBannerListener.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.mediation.customevent.CustomEvent

class AdMobLowerBanner {

    private var adListener: AdListener? = null
    private var bannerListener: AdMobLowerBannerListener? = null
    private var loaded: Boolean = false
    private var bannerView: PublisherAdView? = null
    private var requestBuilder: PublisherAdRequest.Builder? = null

    /**
     * Created once and attached to every view that load builds; the banner listener is read when
     * each event fires, so setListener takes effect at any time.
     */
    private fun getAdListener(): AdListener? {
        if (null == adListener) {
            adListener = object : AdListener() {

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // 広告ロード完了 (each load clears loaded, so each reports once)
                    if (!loaded) {
                        bannerListener?.onLoadSuccess()
                        loaded = true
                    }
                }

                // A failure leaves loaded false, so isPrepared stays false. The error code is
                // passed on unchanged.
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    // 広告ロード失敗
                    bannerListener?.onLoadFail(errorCode)
                }

                // An opened ad is what gets reported as a click; onAdClicked below forwards
                // nothing.
                override fun onAdOpened() {
                    super.onAdOpened()
                    // 広告のクリック時イベント
                    bannerListener?.onClick()
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                }
            }
        }
        return adListener
    }

    /**
     * ロード済みのバナーを取得
     *
     * @return AdMobバナー
     */
    fun getBannerView(): View? {
        // Returns the view even while it is still loading, and null before the first load or after
        // destroy.
        return bannerView
    }

    /**
     * バナー広告が準備できたか
     *
     * @return true:準備できた false:まだ準備できてない
     */
    fun isPrepared(): Boolean {
        // Ready only once a view exists and its load has succeeded.
        return null != bannerView && loaded
    }

    /**
     * バナーロード
     *
     * @param activity         アクティビティ
     * @param adUnitId         広告ユニットID
     * @param isRectangle      矩形サイズ
     * @param isCustomEvent    カスタムイベント
     * @param customEventAdapter カスタムイベントアダプター
     * @param customEventBundle  カスタムイベントに渡すオプションパラメータセット
     */
    @SuppressLint("MissingPermission")
    fun load(activity: Activity?,
             adUnitId: String?,
             isRectangle: Boolean = false,
             isCustomEvent: Boolean = false,
             customEventAdapter: Class<out CustomEvent>? = null,
             customEventBundle: Bundle? = null) {
        // On invalid input the current view, if any, is kept untouched.
        if (null == activity || adUnitId.isNullOrBlank()) {
            return
        }
        // The view of an earlier load is released, and isPrepared waits for this load.
        bannerView?.destroy()
        loaded = false
        // A new builder is made for each load, so custom-event extras from an earlier load do not
        // carry over.
        requestBuilder = PublisherAdRequest.Builder()
        bannerView = PublisherAdView(activity).also { adView ->
            adView.adUnitId = adUnitId
            // isRectangle true selects MEDIUM_RECTANGLE, 300x250; otherwise BANNER, 320x50.
            adView.adSizes = arrayOf(if (isRectangle) AdSize.MEDIUM_RECTANGLE else AdSize.BANNER)
            adView.adListener = getAdListener()
            if (isCustomEvent) {
                // Extras are added only when isCustomEvent is true; the adapter class and bundle
                // are passed as given, even if null.
                requestBuilder?.addCustomEventExtrasBundle(customEventAdapter, customEventBundle)
            }
            adView.loadAd(requestBuilder?.build())
        }
    }

    /**
     * 画面を非表示にした時
     */
    fun pause() {
        bannerView?.pause()
    }

    /**
     * 画面が再表示された時
     */
    fun resume() {
        bannerView?.resume()
    }

    /**
     * リスナーセット
     *
     * @param listener AdMobバナーリスナー
     */
    fun setListener(listener: AdMobLowerBannerListener?) {
        bannerListener = listener
    }

    /**
     * バナー破棄
     */
    fun destroy() {
        // bannerListener is kept. isPrepared turns false because bannerView becomes null.
        bannerView?.destroy()
        bannerView = null
        adListener = null
        requestBuilder = null
    }

}
