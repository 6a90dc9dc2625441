package jp.tjkapp.adfurikunsdk.moviereward

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.mediation.customevent.CustomEvent

/**
 * Wraps one AdManagerAdView; each load builds a new view and request builder and replaces the
 * previous ones.
 */
class AdMobHighBanner {

    private var adListener: AdListener? = null
    private var requestBuilder: AdManagerAdRequest.Builder? = null
    private var adView: AdManagerAdView? = null

    private var bannerListener: AdMobHighBannerListener? = null
    private var loaded = false

    /**
     * Created lazily and shared by every view this instance loads; destroy drops it so the next
     * load creates a new one.
     */
    private fun getAdListener(): AdListener? {
        if (adListener == null) {
            adListener = object : AdListener() {
                // Opening the ad is what is reported as a click; onAdClicked notifies nothing.
                override fun onAdOpened() {
                    super.onAdOpened()
                    bannerListener?.onClick()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    bannerListener?.onLoadFail(adError.code, adError.message)
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                }

                // Only the first onAdLoaded of each load is reported; load clears loaded.
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    if (!loaded) {
                        bannerListener?.onLoadSuccess()
                        loaded = true
                    }
                }
            }
        }
        return adListener
    }

    /**
     * Release the all.
     */
    fun destroy() {
        // The listener set by setListener survives destroy.
        adView?.destroy()
        adView = null
        adListener = null
        requestBuilder = null
    }

    /**
     * You can get BannerView, null if loading has not been started.
     *
     * @return BannerView
     */
    fun getBannerView(): View? {
        return adView
    }

    /**
     * Check if loading is completed.
     *
     * @return loading status , TRUE : done, FALSE : not yet.
     */
    fun isPrepared(): Boolean {
        return adView != null && loaded
    }

    /**
     * Start loading.
     *
     * <p>
     * If you failed in loading, We can notify you through the callback of a {@link AdMobHighBannerListener
     * #onLoadFail(int, String)}.<br>
     * And if you succeed, We can notify you through the callback of a {@link AdMobHighBannerListener #onLoadSuccess()}.
     * </p>
     *
     * @param activity activity
     * @param isRectangle TRUE : MediumRectangle, FALSE : Banner
     * @param adUnitId Admobアドユニットのリクエスト設定
     */
    @SuppressLint("MissingPermission")
    fun load(
        activity: Activity?,
        adUnitId: String?,
        isRectangle: Boolean = false,
        isCustomEvent: Boolean = false,
        customEventAdapter: Class<out CustomEvent>? = null,
        customEventBundle: Bundle? = null
    ) {
        // With a null activity or a blank unit id nothing loads and no callback fires.
        if (activity != null && !adUnitId.isNullOrBlank()) {
            // The view of an earlier load is released before the new one replaces it.
            adView?.destroy()
            loaded = false
            requestBuilder = AdManagerAdRequest.Builder()
            AdManagerAdView(activity).also { adView = it }.apply {
                this.adUnitId = adUnitId
                this.adSize = if (isRectangle) AdSize.MEDIUM_RECTANGLE else AdSize.BANNER
                // The listener is attached before loadAd so no load result is missed.
                this.adListener = this@AdMobHighBanner.getAdListener()
                if (isCustomEvent) {
                    // Custom event extras go on the request only when isCustomEvent is true.
                    requestBuilder?.addCustomEventExtrasBundle(customEventAdapter, customEventBundle)
                }
            }.also {
                it.loadAd(requestBuilder?.build())
            }
        }
    }

    /**
     * Call this function when the lifecycle pause.
     */
    fun pause() {
        adView?.pause()
    }

    /**
     * Call this function when the lifecycle resume.
     */
    fun resume() {
        adView?.resume()
    }

    fun setListener(listener: AdMobHighBannerListener?) {
        bannerListener = listener
    }
}
