/*
 * Wraps the MoPub native ad SDK as a NativeAdWorker for network key "6020". initWorker reads the
 * ad unit id from the network options, starts the MoPub SDK if it is not yet running, and builds a
 * MoPubNative loader bound to a shared network listener. preload registers a static renderer tied
 * to the mopub_native_image_layout views and requests an ad; its arrival stores the NativeAd and
 * reports load success. setup renders the stored ad into a fresh white RelativeLayout, scales its
 * images and bottom area to the requested size and attaches impression and click listeners, while
 * changeAdSize reapplies the scaling later. Calls must run as initWorker, preload, setup, since
 * each uses state the previous one sets.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.ViewBinder

open internal class NativeAdWorker_6020 : NativeAdWorker() {
    /**
     * Set only when onNativeLoad receives a non-null ad; isPrepared reports its presence, and
     * setup renders nothing without it.
     */
    private var mNativeAd: NativeAd? = null
    /**
     * Created in initWorker only when an activity and a non-blank ad unit id exist; otherwise
     * preload's safe calls on it do nothing.
     */
    private var nativeLoader: MoPubNative? = null
    private var adUnitId: String? = null
    override fun getAdNetworkKey(): String
        = "6020"

    override fun getAdNetworkName(): String
        = "MoPub"
    override fun isProvideTestMode(): Boolean
        = true

    /**
     * Returned by getNativeAdView; replaced on every setup call that has an activity, and null
     * before that.
     */
    private var adLayout: RelativeLayout? = null
    private var networkListener: MoPubNative.MoPubNativeNetworkListener? = null
    private var eventListener: NativeAd.MoPubNativeEventListener? = null

    // 6020: ネイティブ用のイベントリスナーを作成
    private fun createEventListener(): NativeAd.MoPubNativeEventListener? {
        // A new listener object is built and stored on each setup call. An impression starts the
        // viewable check, and a click is forwarded through notifyClick.
        eventListener = object : NativeAd.MoPubNativeEventListener {
            override fun onImpression(view: View?) {
                LogUtil.debug("adfurikun", getLogPrefix() + ": MoPubNativeEventListener.onImpression")
                createViewableChecker()
            }

            override fun onClick(view: View?) {
                LogUtil.debug("adfurikun", getLogPrefix() + ": MoPubNativeEventListener.onClick")
                notifyClick()
            }
        }
        return eventListener
    }

    private fun getNetworkListener(): MoPubNative.MoPubNativeNetworkListener? {
        // Built once and then reused, so a loader made by a later initWorker call reports through
        // the same callbacks.
        if (networkListener == null) {
            networkListener = object : MoPubNative.MoPubNativeNetworkListener {
                override fun onNativeLoad(ad: NativeAd?) {
                    LogUtil.debug("adfurikun", getLogPrefix() + ": MoPubNativeNetworkListener.onNativeLoad")
                    // A null ad is reported exactly like a network failure.
                    if (ad != null) {
                        mNativeAd = ad
                        val info = AdfurikunNativeAdInfo(this@NativeAdWorker_6020, getAdNetworkKey(), ad.adUnitId)
                        notifyLoadSuccess(info)
                    } else {
                        notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                    }
                }

                override fun onNativeFail(err: NativeErrorCode?) {
                    LogUtil.debug("adfurikun", getLogPrefix() + ": MoPubNativeNetworkListener.onNativeFail errorCode=" + err?.name)
                    notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                }
            }
        }
        return networkListener
    }

    private fun resizeImages(parentLayout: RelativeLayout, height: Int) {
        // Example: height 500 gives a full-width main image 400px tall, and the privacy icon then
        // becomes 56px square (400 × 0.14).
        val imageHeight = (height * 0.8).toInt()
        val imageView = parentLayout.findViewById<ImageView>(R.id.mopub_native_main_image)
        // Fresh RelativeLayout params replace the image's existing params, so any rules those
        // params held are dropped.
        imageView?.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight)

        // Privacy Information のアイコンもリサイズ
        val privacyIcon = parentLayout.findViewById<ImageView>(R.id.mopub_native_privacy_information_icon)
        if (privacyIcon !=null) {
            val iconSize = (imageHeight * 0.14).toInt()
            val privacyIconParams = privacyIcon.layoutParams
            privacyIconParams.width = iconSize
            privacyIconParams.height = iconSize
            privacyIcon.layoutParams = privacyIconParams
        }
    }

    override fun changeAdSize(width: Int, height: Int) {
        // Does nothing until setup has built adLayout, or when the rendered view has no
        // mopub_native_parent.
        adLayout?.let { layout ->
            val parentLayout = layout.findViewById<RelativeLayout>(R.id.mopub_native_parent)
            parentLayout?.let {
                // 親のサイズを設定し直す
                it.layoutParams = RelativeLayout.LayoutParams(width, height)
                // 各画像のサイズを調整し直す
                resizeImages(it, height)
                // 下段のエリアも調整し直す
                resizeBottomArea(it, width, height)
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // The SDK ad and the loader are released after the base cleanup.
        mNativeAd?.destroy()
        nativeLoader?.destroy()
    }

    override fun getNativeAdView(): View? {
        return adLayout
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", getLogPrefix() + ": init")

        val activity = getCurrentActivity()
        // Without a current activity, nothing is set and no init failure is reported.
        if (activity != null) {
            // The same id configures the SDK initialization and the loader.
            adUnitId = adNetworkOptions()?.getString(KEY_AD_UNIT_ID)
            if (!adUnitId.isNullOrBlank()) {
                // The SDK is initialized only once per process; the callback only logs, and the
                // loader below is created without waiting for it.
                if (!MoPub.isSdkInitialized()) {
                    MoPub.initializeSdk(activity, SdkConfiguration.Builder(adUnitId ?: "").build(),
                            object : SdkInitializationListener {
                        override fun onInitializationFinished() {
                            LogUtil.debug("adfurikun", getLogPrefix() + ": SdkInitializationListener.onInitializationFinished")
                        }
                    })
                }
                mSdkVersion = "5.16.4"
                LogUtil.debug("adfurikun", getLogPrefix() + ": >>>>>> sdk_version:" + mSdkVersion)

                getNetworkListener()?.let {
                    nativeLoader = MoPubNative(activity, adUnitId ?: "", it)
                }
            } else {
                val error = getLogPrefix() + ": init is failed. ad_unit_id is empty"
                LogUtil.debug_e("adfurikun", error)
                notifyInitFailure(error)
            }
        }
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        return try {
            // A null bundle makes the !! throw, and that exception, like any other, is caught and
            // turned into false.
            isAdNetworkParamsValid(options!!.getString(KEY_AD_UNIT_ID))
        } catch (e: Exception) {
            false
        }
    }

    override fun isEnable(): Boolean {
        // Passes this network's key and the MoPub entry class name to the base availability check.
        return isEnable(getAdNetworkKey(), "com.mopub.common.MoPub")
    }

    override fun isPrepared(): Boolean {
            var enable = false
            if (mNativeAd != null) {
                enable = true
            }
            LogUtil.debug("adfurikun", getLogPrefix() + ": try isPrepared: " + enable)
            return enable
        }

    override fun preload() {
        super.preload()

        // These ids must match the layout that setup inflates and the views that the resize
        // helpers look up.
        val builder = ViewBinder
                .Builder(R.layout.mopub_native_image_layout)
                .mainImageId(R.id.mopub_native_main_image)
                .iconImageId(R.id.mopub_native_icon)
                .titleId(R.id.mopub_native_title)
                .textId(R.id.mopub_native_text)
                .privacyInformationIconImageId(R.id.mopub_native_privacy_information_icon)
                .callToActionId(R.id.mopub_native_call_to_action)
        val adRenderer = MoPubStaticNativeAdRenderer(builder.build())

        nativeLoader?.registerAdRenderer(adRenderer)
        // Uses default request parameters; the outcome arrives later through the network
        // listener's onNativeLoad or onNativeFail.
        nativeLoader?.makeRequest(RequestParameters.Builder().build())
    }

    override fun setup(width: Int, height: Int) {
        val activity = getCurrentActivity()
        if (activity != null) {
            // The previous container is emptied and detached from its parent first, so an older ad
            // view does not stay on screen.
            if (adLayout != null) {
                adLayout!!.removeAllViews()
                val vg = adLayout!!.parent
                if (vg is ViewGroup) {
                    vg.removeView(adLayout)
                }
            }
            adLayout = RelativeLayout(activity)
            adLayout!!.setBackgroundColor(Color.WHITE)

            val layoutInflater = LayoutInflater.from(activity)
            // Inflated with no root, so it has no parent params; createAdView fills it with the
            // ad.
            val convertView = layoutInflater.inflate(R.layout.mopub_native_image_layout, null)
            // With no loaded ad, the new container stays empty but is still returned by
            // getNativeAdView.
            if (mNativeAd != null) {
                val adView = mNativeAd!!.createAdView(activity, convertView as ViewGroup)
                // prepare registers the view for impression and click tracking; renderAdView then
                // binds the ad's assets into the views.
                mNativeAd!!.prepare(adView)
                mNativeAd!!.renderAdView(adView)

                // レイアウトをリサイズ
                val parentLayout = adView.findViewById<RelativeLayout>(R.id.mopub_native_parent)
                if (parentLayout != null) {
                    // Sizing is skipped entirely when the rendered view lacks mopub_native_parent.
                    adView.layoutParams = RelativeLayout.LayoutParams(width, height)

                    // 各画像ビューをリサイズ
                    resizeImages(parentLayout, height)
                    // 下段のエリアをリサイズ
                    resizeBottomArea(parentLayout, width, height)
                }

                // The listener is attached before the view joins adLayout, so it is in place
                // before the ad can be shown.
                createEventListener()?.let {
                    mNativeAd!!.setMoPubNativeEventListener(it)
                }
                adLayout!!.addView(adView)
            }
        }
    }

    private fun resizeBottomArea(parentLayout: RelativeLayout, width: Int, height: Int) {
        // The ratio scales the bottom area by how much wider or narrower the view is than 16:9.
        val ratio = calculateAspectRatio(width, height)
        // 広告高の2割の大きさで設定
        val baseSize = height * 0.2 * ratio.toDouble()
        // アイコンエリア
        val bottomLayout = parentLayout.findViewById<RelativeLayout>(R.id.mopub_native_bottom_area)
        val lp_b = bottomLayout?.layoutParams
        lp_b?.height = baseSize.toInt()
        bottomLayout?.layoutParams = lp_b
        // アイコン
        val iconView = parentLayout.findViewById<ImageView>(R.id.mopub_native_icon)
        val lp = iconView?.layoutParams
        lp?.height = (baseSize * 0.8).toInt()
        lp?.width = (baseSize * 0.8).toInt()
        // インストールボタン
        val ctaButton = parentLayout.findViewById<TextView>(R.id.mopub_native_call_to_action)
        val lp_btn = ctaButton?.layoutParams
        lp_btn?.height = (baseSize * 0.8).toInt()
        // Text sizes are set in raw pixels, so they follow baseSize directly rather than the
        // screen density.
        ctaButton?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (baseSize * 0.3).toFloat())
        // タイトル
        val titleText = parentLayout.findViewById<TextView>(R.id.mopub_native_title)
        titleText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (baseSize * 0.4).toFloat())
        // 説明文
        val descText = parentLayout.findViewById<TextView>(R.id.mopub_native_text)
        descText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (baseSize * 0.2).toFloat())
    }

    // 16:9 を基準とした縦横比の比率
    private fun calculateAspectRatio(w: Int, h: Int): Float {
        var ratio = 1.0f
        // A zero or negative width or height falls back to ratio 1, so baseSize is then simply 20%
        // of the height.
        if (w > 0 && h > 0) {
            val viewRatio = w.toFloat() / h.toFloat()
            val adRatio = (16.0 / 9.0).toFloat()
            ratio = viewRatio / adRatio
        }
        return ratio
    }

    companion object {
        /**
         * The bundle key read by both initWorker and isCheckParams.
         */
        const val KEY_AD_UNIT_ID = "ad_unit_id"
    }
}
