/*
 * Loads one native ad through the Google Mobile Ads AdLoader and turns it into Android views. It
 * reports load results, clicks, impressions and video start and end to a single
 * AdMobLowerNativeAdListener. The normal flow is setListener, then load. The load callback stores
 * the ad, so isPrepared turns true. setup then wraps the stored ad and the inflated layout in a
 * UnifiedNativeAdView and sizes it through changeAdSize, and getNativeAdView returns that view.
 * createCarouselView is a separate path that builds a card in code for an ad passed in and stores
 * nothing in fields. destroy releases the stored ad and view and drops every listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import java.util.HashMap

class AdMobLowerNativeAd {

    /**
     * Receives every callback; each call goes through ?. so events raised while it is null are
     * dropped.
     */
    private var listener: AdMobLowerNativeAdListener? = null
    /**
     * Built on first use by getAdListener and reused by later loads until destroy clears it.
     */
    private var adListener: AdListener? = null
    /**
     * Built on first use by getUnifiedListener and reused by later loads until destroy clears it.
     */
    private var unifiedListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null
    /**
     * Set only by the loaded callback; while non-null, isPrepared is true and setup can build a
     * view.
     */
    private var nativeAd: UnifiedNativeAd? = null
    /**
     * Set only at the end of setup; until then changeAdSize does nothing and getNativeAdView
     * returns null.
     */
    private var adView: UnifiedNativeAdView? = null

    /**
     * Returns 1 when either side is zero or negative, so changeAdSize then scales by height alone.
     */
    private fun calculateAspectRatio(width: Int, height: Int): Float {
        return when {
            width > 0 && height > 0 -> {
                // A ratio above 16:9 gives a factor above 1. For example, 1920x1080 gives exactly
                // 1, and 1080x1080 gives 0.5625.
                // アスペクト比 1.7777778 (16:9) と比較し、高さ基準となる倍率算出
                width.toFloat() / height / 1.7777778f
            }
            else -> 1F
        }
    }

    /**
     * Creates the listener once and returns the cached instance afterwards, so repeated loads
     * attach the same object; the cast holds because the field was just assigned.
     */
    private fun getAdListener(): AdListener {
        if (adListener == null) {
            adListener = object : AdListener() {

                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                }

                // Forwards the SDK error code unchanged; nativeAd is not touched, so an ad from an
                // earlier successful load stays stored.
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    listener?.onLoadFail(errorCode)
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    // 動画を含まない広告の場合のみ通知
                    val hasVideo = nativeAd?.videoController?.hasVideoContent() ?: true
                    if (!hasVideo) {
                        listener?.onAdImpression()
                    }
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                }

                // The listener's click event is raised here when the ad opens; onAdClicked only
                // calls the base class.
                override fun onAdOpened() {
                    super.onAdOpened()
                    listener?.onClick()
                }
            }
        }
        return adListener as AdListener
    }

    /**
     * Registers lifecycle callbacks only when the ad has video content. It runs when the ad loads
     * and again in setup, and each run replaces the earlier callbacks with an equivalent object.
     */
    private fun setupVideoCallbacks(nativeAd: UnifiedNativeAd) {
        nativeAd.videoController?.let {
            if (it.hasVideoContent()) {
                // lifecycleコールバックを登録
                it.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                    override fun onVideoEnd() {
                        super.onVideoEnd()
                        listener?.onVideoFinish()
                    }

                    override fun onVideoMute(isMute: Boolean) {
                        super.onVideoMute(isMute)
                    }

                    override fun onVideoPause() {
                        super.onVideoPause()
                    }

                    override fun onVideoPlay() {
                        super.onVideoPlay()
                    }

                    override fun onVideoStart() {
                        super.onVideoStart()
                        listener?.onVideoStart()
                    }
                }
            }
        }
    }

    /**
     * The cached callback stores the ad in nativeAd before calling onLoadSuccess, so isPrepared is
     * already true inside the listener; the video flag is false when the ad has no video
     * controller.
     */
    private fun getUnifiedListener(): UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
        if (unifiedListener == null) {
            unifiedListener = UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { ad ->
                ad?.let {
                    nativeAd = ad
                    setupVideoCallbacks(ad)
                    listener?.onLoadSuccess(ad, ad.videoController?.hasVideoContent() ?: false)
                }
            }
        }
        return unifiedListener as UnifiedNativeAd.OnUnifiedNativeAdLoadedListener
    }

    /**
     * Resizes the view built by setup to the given pixel size; before setup, adView is null and
     * nothing happens.
     */
    fun changeAdSize(width: Int, height: Int) {
        adView?.let { adView ->
            val ratio = calculateAspectRatio(width, height)
            // All sizes come from this zoom. For 1920x1080 the ratio is 1 and zoom is 216, giving
            // a 172px icon, a 64.8px headline and 43.2px sub text. For 1080x1080 zoom is 121.5,
            // giving a 97px icon and a 36.45px headline.
            val zoom = height * 0.2F * ratio

            val iconViewHeight = (zoom * 0.8f).toInt()
            val headlineTextSize = (zoom * 0.3f)
            val subTextSize = (zoom * 0.2f)

            // メインコンテンツ部分
            val parent = adView.findViewById<RelativeLayout>(R.id.admob_native_parent)
            // FrameLayout params match the parent, because UnifiedNativeAdView is a FrameLayout
            // holding the inflated layout.
            parent.layoutParams = FrameLayout.LayoutParams(width, height)

            // メディアビュー
            adView.mediaView.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (height * 0.8f).toInt()
            )

            // アイコン画像
            val iconView = adView.iconView as ImageView
            // Only a visible icon is resized, so setup must set visibility before it calls this
            // method.
            if (iconView.visibility == View.VISIBLE) {
                iconView.layoutParams.width = iconViewHeight
                iconView.layoutParams.height = iconViewHeight
            }

            // ステータス系テキスト
            // フォントサイズ変更
            (adView.headlineView as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineTextSize)
            (adView.bodyView as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize)
            (adView.advertiserView as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize)

            // CTA Button変更
            (adView.callToActionView as TextView).apply {
                // A visible button gets the same height as the icon and the headline text size; a
                // hidden one is left alone.
                if (this.visibility == View.VISIBLE) {
                    this.layoutParams.height = iconViewHeight
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineTextSize)
                }
            }
        }
    }

    /**
     * Returns the card's root views under the keys WRAPPER and NATIVE_AD_VIEW, or null when detail
     * is not a UnifiedNativeAd. bodySize, infoSize and buttonSize are the weights of the media,
     * header and button sections inside a wrapper with weightSum 7.3. With the default 0 a section
     * gets no share and, having height 0, takes no space. No field is set, so destroy does not
     * release these views.
     */
    fun createCarouselView(
        context: Context, detail: Any?,
        width: Int, height: Int,
        bodySize: Float = 0F,
        infoSize: Float = 0F,
        buttonSize: Float = 0F): HashMap<String, View>? {

        // adView作成
        val nativeAdView = UnifiedNativeAdView(context)
        // 親ビューから削除
        (nativeAdView.parent as? ViewGroup)?.removeView(nativeAdView)

        var ret: HashMap<String, View>? = null

        // nativeAd型チェック
        if (detail is UnifiedNativeAd) {

            // 戻り値用ビュー
            val wrapperLayout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                weightSum = 7.3F
                layoutParams = LinearLayout.LayoutParams(width, height)
                removeAllViews()
            }

            // body

            val bodyLayout = LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    bodySize
                ).apply {
                    gravity = Gravity.CENTER
                }
                orientation = LinearLayout.VERTICAL
                // The children's weights of 2 + 6 + 2 fill this sum of 10, so the banner takes 60%
                // of the body height between two 20% frames.
                weightSum = 5F + 3F + 1F + 1F
                setPadding(2, 2, 2, -2)
                removeAllViews()
            }
            val bodyFrameTopView = View(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    2F
                )
                val shape = GradientDrawable().apply {
                    this.setColor(Color.parseColor("#eeeeee"))
                    this.shape = GradientDrawable.RECTANGLE
                    // Radii come as x/y pairs in the order top-left, top-right, bottom-right,
                    // bottom-left.
                    this.cornerRadii = floatArrayOf(
                        0F, 15F,
                        15F, 15F,
                        15F, 0F,
                        0F, 0F
                    )
                }
                val baseItem = LayerDrawable(arrayOf(shape))
                // Insets the shape by 2px on the left and right.
                baseItem.setLayerInset(0, 2, 0, 2, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    background = baseItem
                } else {
                    @Suppress("DEPRECATION")
                    setBackgroundDrawable(baseItem)
                }
            }

            val bannerLayout = LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    6F
                )
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(Color.parseColor("#eeeeee"))
                weightSum = 5F + 3F + 1F + 1F
            }
            val bodyFrameBottomView = View(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    2F
                )
                setBackgroundColor(Color.parseColor("#eeeeee"))
            }
            bodyLayout.apply {
                // Children are added at explicit indexes: top frame, banner, bottom frame. The
                // body must sit at index 0 in the wrapper before the header and button frame are
                // added at 1 and 2 below.
                addView(bodyFrameTopView, 0)
                addView(bannerLayout, 1)
                addView(bodyFrameBottomView, 2)
                wrapperLayout.removeView(this)
                wrapperLayout.addView(this, 0)
            }
            val mediaView = MediaView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            bannerLayout.addView(mediaView)


            // header
            val headerLayout = RelativeLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    infoSize
                )
                setPadding(12, 5, 12, 5)
            }
            val headlineTextView = TextView(context).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                }
                setTextColor(Color.BLACK)
                setLineSpacing(0.5f, 1f)
                typeface = Typeface.create("sans-serif", Typeface.BOLD)
                id = 232342
                maxLines = 3
                ellipsize = TextUtils.TruncateAt.END

                // Sizes are converted with dpToPx and applied in raw pixels; for example, 14dp at
                // density 3 gives 42px.
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dpToPx(context, 14).toFloat())
            }
            headerLayout.addView(headlineTextView, 0)

            val markTextView = TextView(context).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                    setMargins(
                        0,
                        0,
                        3,
                        0
                    )
                }
                setTextColor(Color.parseColor("#888888"))
                text = "PR"
                // advertiserTextView places itself with RIGHT_OF 100, so this id and that rule
                // must stay equal.
                id = 100
                setPadding(6, 6, 6, 6)
                val pre = GradientDrawable()
                pre.setCornerRadius(9f)
                pre.setStroke(3, Color.parseColor("#eeeeee"))
                pre.setColor(Color.parseColor("#eeeeee"))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    background = pre
                } else {
                    @Suppress("DEPRECATION")
                    setBackgroundDrawable(pre)
                }
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dpToPx(context, 10).toFloat())
            }
            headerLayout.addView(markTextView, 1)

            val advertiserTextView = TextView(context).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                    addRule(RelativeLayout.RIGHT_OF, 100)
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
                setTextColor(Color.parseColor("#888888"))

                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dpToPx(context, 10).toFloat())
            }
            headerLayout.addView(advertiserTextView, 2)


            // footer
            val buttonFrameLayout = createFrame(context, buttonSize)
            val callToActionView = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    gravity = Gravity.CENTER
                    topMargin = 3
                }
                setTextColor(Color.parseColor("#466DB2"))
                text = "詳しくはこちら"
                gravity = Gravity.CENTER

                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dpToPx(context, 13).toFloat())

                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            buttonFrameLayout.apply {
                removeView(callToActionView)
                addView(callToActionView)
            }
            // Added after the body at index 0, so top to bottom the order is media, header,
            // button.
            wrapperLayout.addView(headerLayout, 1)
            wrapperLayout.addView(buttonFrameLayout, 2)


            // set * params
            headlineTextView.text = detail.headline
            advertiserTextView.text = detail.advertiser
            mediaView.apply {
                setMediaContent(detail.mediaContent)
                setImageScaleType(ImageView.ScaleType.FIT_CENTER)
            }

            // set Views in adView
            nativeAdView.apply {
                this.headlineView = headlineTextView
                this.bodyView = markTextView
                this.advertiserView = advertiserTextView
                this.callToActionView = buttonFrameLayout
                this.mediaView = mediaView
                this.setNativeAd(detail)
            }

            // The wrapper becomes a child of the ad view and is also returned on its own, so a
            // caller cannot add it to another parent without removing it first.
            nativeAdView.addView(wrapperLayout)

            ret = HashMap()
            ret.put("WRAPPER", wrapperLayout)
            ret.put("NATIVE_AD_VIEW", nativeAdView)
        }
        return ret
    }

    /**
     * Can be called more than once, because each field is nulled after it is destroyed. Afterwards
     * isPrepared is false, a new load builds fresh listeners, and setListener must be called again
     * because listener is cleared too.
     */
    fun destroy() {
        if (adView != null) {
            adView?.destroy()
        }
        adView = null

        if (nativeAd != null) {
            nativeAd?.destroy()
        }
        nativeAd = null

        adListener = null
        unifiedListener = null
        listener = null
    }
    fun getNativeAdView(): View? {
        return adView
    }

    /**
     * True from the first successful load until destroy; a later failed load does not reset it.
     */
    fun isPrepared(): Boolean {
        return (nativeAd != null)
    }

    /**
     * Returns without any callback when activity is null or the unit id is null or blank.
     * adMobAdChoicesPlacement is passed straight to NativeAdOptions.
     */
    fun load(activity: Activity?, adUnitId: String?, adMobAdChoicesPlacement: Int) {

        if (activity == null || adUnitId.isNullOrBlank()) {
            return
        }

        val nativeOptions = NativeAdOptions.Builder().apply {
            this.setAdChoicesPlacement(adMobAdChoicesPlacement)
        }.build()

        AdLoader.Builder(activity, adUnitId).apply {
            this.withNativeAdOptions(nativeOptions)
            this.forUnifiedNativeAd(getUnifiedListener())
            this.withAdListener(getAdListener())
            // Results arrive only through the cached listeners registered above; a null build
            // result skips the request.
            this.build()?.loadAd(PublisherAdRequest.Builder().build())
        }
    }

    fun setListener(listener: AdMobLowerNativeAdListener?) {
        this.listener = listener
    }

    /**
     * Does nothing unless an ad has loaded. Each call builds a new view from the layout, fills the
     * text, button and icon, registers the assets, then stores the view in adView and sizes it.
     */
    fun setup(activity: Activity?, width: Int, height: Int): Unit {

        if (activity == null || nativeAd == null) {
            return
        }
        val nativeAd = nativeAd as UnifiedNativeAd
        val adLayoutId = R.layout.adf_admob_native_layout
        val adView = UnifiedNativeAdView(activity).apply {
            this.addView(LayoutInflater.from(activity).inflate(adLayoutId, null))
        }
        val imageAreaContainer: RelativeLayout = adView.findViewById(R.id.admob_native_media_view_area)
        // The media view is created in code with this id and found again through
        // adView.findViewById, which works because it is added inside the ad view's tree just
        // before.
        val mediaViewId = 101

        val mediaView = MediaView(activity).apply {
            this.id = mediaViewId
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                this.addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            this.layoutParams = params
        }
        imageAreaContainer.addView(mediaView)
        adView.apply {
            this.mediaView = findViewById(mediaViewId)
            this.headlineView = findViewById(R.id.admob_native_headline)
            this.bodyView = findViewById(R.id.admob_native_body)
            this.callToActionView = findViewById(R.id.admob_native_call_to_action)
            this.iconView = findViewById(R.id.admob_native_icon)
            this.advertiserView = findViewById(R.id.admob_native_advertiser)
        }

        (adView.headlineView as TextView).text = nativeAd.headline ?: ""
        (adView.bodyView as TextView).text = nativeAd.body ?: ""
        (adView.advertiserView as TextView).text = nativeAd.advertiser ?: ""

        // The button and icon become visible only when their asset exists. Otherwise they keep the
        // inflated layout's visibility, and changeAdSize then leaves them unsized.
        nativeAd.callToAction?.let {
            (adView.callToActionView as TextView).apply {
                text = it
                visibility = View.VISIBLE
            }
        }
        // Star rating, price and store views are left unassigned.
        adView.starRatingView = null
        nativeAd.icon?.drawable?.let { drawable ->
            (adView.iconView as ImageView).apply {
                setImageDrawable(drawable)
                visibility = View.VISIBLE
            }
        }
        adView.priceView = null
        adView.storeView = null
        // setNativeAd comes after all asset views are assigned.
        adView.setNativeAd(nativeAd)
        setupVideoCallbacks(nativeAd)
        // Must be assigned before changeAdSize, which reads this field and does nothing while it
        // is null.
        this.adView = adView

        // Change each size.
        changeAdSize(width, height)
    }

    companion object {

        /**
         * Builds the button section: a weighted height inside a vertical LinearLayout, and a white
         * rounded box with a 2px border, inset 6px from the top.
         */
        private fun createFrame(context: Context, weight: Float): FrameLayout {
            return FrameLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    weight
                ).apply {
                    gravity = Gravity.CENTER
                }
                val shape = GradientDrawable().apply {
                    this.setStroke(2, Color.parseColor("#dddddd"))
                    this.setColor(Color.WHITE)
                    this.shape = GradientDrawable.RECTANGLE
                    this.setCornerRadii(floatArrayOf(
                        15F, 0F,
                        15F, 0F,
                        15F, 15F,
                        15F, 15F
                    ))
                }
                val baseItem = LayerDrawable(arrayOf(shape)).apply {
                    setLayerInset(
                        0, 0, 6, 0, 0
                    )
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    background = baseItem
                } else {
                    @Suppress("DEPRECATION")
                    setBackgroundDrawable(baseItem)
                }
            }
        }
        private fun dpToPx(context: Context?, dp: Int): Int {
            // Truncates toward zero and returns 0 when the context or its metrics are null; for
            // example, 10dp at density 2.625 gives 26.25, stored as 26.
            return (dp * (context?.resources?.displayMetrics?.density ?:0f)).toInt()
        }
    }
}
