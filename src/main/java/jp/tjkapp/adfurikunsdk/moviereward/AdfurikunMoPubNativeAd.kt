/*
 * Bridges MoPub's custom native event to an AdfurikunNativeAd. loadNativeAd checks serverExtras
 * for an appid, takes the ad size from localExtras, wraps the ad in an inner MoPubNative and
 * starts the load. MoPubNative attaches lazily built load and video listeners to the ad in its
 * init block, so results come back asynchronously. A finished load copies the title and
 * description, starts playback and hands the wrapper to MoPub; play start and click go to MoPub as
 * an impression and a click. onInvalidate calls destroy, which removes the wrapped ad and clears
 * both references.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.view.View
import com.mopub.nativeads.CustomEventNative
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.StaticNativeAd

/*
    This class is to use Adfurikun with MoPub Adapter.
    MoPub SDK is required to use this class.
    MoPubアダプター経由でアドフリをネイティブ広告として扱う為のクラス。MoPubが必要。
 */
class AdfurikunMoPubNativeAd : CustomEventNative() {
    /**
     * Keys read from localExtras for the requested width and height; their values are taken as Int
     * dp and converted to pixels in loadNativeAd.
     */
    companion object {
        const val CUSTOM_EVENT_KEY_WIDTH: String = "custom_event_width"
        const val CUSTOM_EVENT_KEY_HEIGHT: String = "custom_event_height"
    }

    /**
     * Wrapper from the latest loadNativeAd call; onInvalidate destroys it and sets it back to
     * null.
     */
    private var mopubNative: MoPubNative? = null
    private val TAG: String = AdfurikunMoPubNativeAd::class.java.simpleName

    /*
        This class is mopub dummy object.

            MoPub dummy object of native ad.
            ネイティブ広告を表示させる為のMoPub本体へ返す為のオブジェクト。

            This object is adapter of MoPubListener that inside MoPub SDK to be executed customEventListener.
            MoPub本体内のMPAdViewなどのクラスで受け取る為のアダプター。リスナーをもとに自動的に呼ばれてくれるようなアダプターになっています。
    */
    inner class MoPubNative(nativeAd: AdfurikunNativeAd?,
                            mCustomEventNativeAdListener: CustomEventNativeListener) : StaticNativeAd() {
        val mCustomEventNativeAdListener: CustomEventNativeListener
        private var nativeAd: AdfurikunNativeAd? = null
        /**
         * Set only by a successful load, so it stays null before then and isVideo reads false.
         */
        private var adInfo: AdfurikunNativeAdInfo? = null
        private var loadListener: AdfurikunNativeAdLoadListener? = null
        private var videoListener: AdfurikunNativeAdVideoListener? = null

        /**
         * Built on first access and cached in loadListener, so every later read returns the same
         * instance.
         */
        private val nativeLoadListener: AdfurikunNativeAdLoadListener
            get() {
                if (null == loadListener) {
                    loadListener = object : AdfurikunNativeAdLoadListener {
                        override fun onNativeAdLoadFinish(info: AdfurikunNativeAdInfo?, appId: String?) {
                            LogUtil.debug("adfurikun", TAG + ": AdfurikunNativeAdLoadListener.onNativeAdLoadFinish appId=" + appId)
                            // A finish with null info is reported as no fill rather than as a
                            // success.
                            if (null != info) {
                                adInfo = info
                                setTitle(info.title)
                                text = info.description
                                // Playback starts before MoPub is told the ad is loaded; the video
                                // listener's play start then produces the impression.
                                nativeAd?.play()
                                mCustomEventNativeAdListener.onNativeAdLoaded(this@MoPubNative)
                            } else {
                                mCustomEventNativeAdListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL)
                            }
                        }

                        // Every load error, whatever its errorCode, reaches MoPub as
                        // NETWORK_NO_FILL.
                        override fun onNativeAdLoadError(error: AdfurikunMovieError?, appId: String?) {
                            LogUtil.debug("adfurikun", TAG + ": AdfurikunNativeAdLoadListener.onNativeAdLoadError appId=" + appId + ", errorCode~" + error?.errorCode)
                            mCustomEventNativeAdListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL)
                        }
                    }
                }
                return loadListener!!
            }

        /**
         * Lazily built and cached in videoListener in the same way as nativeLoadListener.
         */
        private val nativeVideoListener: AdfurikunNativeAdVideoListener
            get() {
                if (null == videoListener) {
                    videoListener = object : AdfurikunNativeAdVideoListener {
                        override fun onNativeAdViewPlayStart(appId: String?) {
                            LogUtil.debug("adfurikun", TAG + ": AdfurikunNativeAdVideoListener.onNativeAdViewPlayStart appId=" + appId)
                            // Play start, not load completion, is what counts as the impression
                            // for MoPub.
                            notifyAdImpressed()
                        }

                        // Play finish and play failure are only logged; neither is reported to
                        // MoPub.
                        override fun onNativeAdViewPlayFinish(appId: String?, isVideoAd: Boolean) {
                            LogUtil.debug("adfurikun", TAG + ": AdfurikunNativeAdVideoListener.onNativeAdViewPlayFinish appId=" + appId)
                        }

                        override fun onNativeAdViewPlayFail(appId: String?, error: AdfurikunMovieError?) {
                            LogUtil.debug("adfurikun", TAG + ": AdfurikunNativeAdVideoListener.onNativeAdViewPlayFail appId=" + appId + ", errorCode=" + error?.errorCode)
                        }

                        override fun onNativeAdViewClicked(appId: String?) {
                            LogUtil.debug("adfurikun", TAG + ": AdfurikunNativeAdVideoListener.onNativeAdViewClicked appId=" + appId)
                            notifyAdClicked()
                        }
                    }
                }
                return videoListener!!
            }

        /**
         * The listeners are attached here, before loadAd can be called. With a null ad nothing is
         * registered, loadAd does nothing and getNativeView returns null.
         */
        init {
            this.mCustomEventNativeAdListener = mCustomEventNativeAdListener
            this.nativeAd = nativeAd
            if (null != this.nativeAd) {
                LogUtil.debug("adfurikun", "$TAG: AdfurikunNativeAd init")
                this.nativeAd?.setAdfurikunNativeAdLoadListener(nativeLoadListener)
                this.nativeAd?.setAdfurikunNativeAdVideoListener(nativeVideoListener)
            }
        }

        /**
         * After this, loadAd does nothing and getNativeView returns null because nativeAd is
         * cleared.
         */
        override fun destroy() {
            // 破棄処理
            nativeAd?.remove()
            nativeAd = null
        }

        /**
         * prepare and clear do nothing; impressions and clicks reach MoPub only through
         * notifyAdImpressed and notifyAdClicked in the video listener.
         */
        override fun prepare(view: View) {
        }

        override fun clear(view: View) {
        }

        /**
         * The renderer moves this view into its own layout; it is null after destroy.
         */
        fun getNativeView(): View?{
            return nativeAd?.nativeAdView
        }

        /**
         * True only when adInfo's adNetworkKey begins with "6"; it is false while adInfo or the
         * key is null.
         */
        val isVideo : Boolean get(){
            return adInfo?.adNetworkKey?.startsWith("6") == true
        }

        fun loadAd() {
            nativeAd?.load()
        }
    }

    /*
        ネイティブ広告の読み込み、その時の対応の設定などのメソッドです。
        クラス内部に実際にアドフリ投げる処理が書いてあります

        注意: 表示読み込み成功時に必ず customEventNativeListener.onNativeAdLoaded(moPubNative) としてください。これを行わないと後続の処理が何もできないので注意です。
    */
    override fun loadNativeAd(
        context: Context,
        customEventNativeListener: CustomEventNativeListener,
        localExtras: MutableMap<String, Any>,
        serverExtras: MutableMap<String, String>
    ) {

        // アドフリそのものを扱うのに必要がある最低のエラーチェック
        if (serverExtras.isEmpty()) {
            LogUtil.debug("adfurikun", "$TAG: loadNativeAd No serverExtras provided")
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR)
            return
        }
        // A missing appid key and a null value both give null here; a null or blank id then fails
        // as a configuration error.
        val appId: String? = if (serverExtras.containsKey("appid")) {
            serverExtras["appid"]
        } else {
            null
        }
        LogUtil.debug("adfurikun", "$TAG: appId:$appId")
        if (appId == null || appId.isBlank()) {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR)
            return
        }

        LogUtil.debug("adfurikun", "$TAG: localExtras:$localExtras")

        // 貰ってきた localExtras から広告のリクエストサイズを使っています。
        var w = Util.convertDpToPx(context, (localExtras[CUSTOM_EVENT_KEY_WIDTH] as Int?) ?: 0)
        // Both sizes are dp converted to pixels, and an absent key counts as 0. A value that is
        // not an Int makes the as-cast throw ClassCastException.
        var h = Util.convertDpToPx(context, (localExtras[CUSTOM_EVENT_KEY_HEIGHT] as Int?) ?: 0)
        // If either size is not positive, both are replaced. For example, width 300 with no height
        // gives 320x180 dp, not 300x180.
        if (w <= 0 || h <= 0) {
            w = Util.convertDpToPx(context, 320)
            h = Util.convertDpToPx(context, 180)
        }

        // A Context that is not an Activity is passed on as null.
        val nativeAd = AdfurikunNativeAd(context as? Activity, appId, w, h)

        // The listeners are registered in the MoPubNative constructor, so load runs only after
        // they are in place.
        mopubNative = MoPubNative(nativeAd, customEventNativeListener)
        mopubNative?.loadAd()
    }

    // 破棄処理
    override fun onInvalidate() {
        mopubNative?.destroy()
        mopubNative = null
    }
}
