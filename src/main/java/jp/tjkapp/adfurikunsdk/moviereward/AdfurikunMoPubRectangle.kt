/*
 * Adapts an Adfurikun rectangle ad to MoPub's BaseAd contract so MoPub can load and show it as a
 * banner-sized view. load reads the app id from the MoPub extras and builds a 300 by 250 dp
 * rectangle sized in pixels. It attaches lazily created load and video listeners and then starts
 * loading. When loading finishes, the load listener starts playback and reports success to MoPub
 * only if a view exists. The video listener turns clicks and play starts into MoPub click and
 * impression events. onInvalidate destroys the rectangle and clears all state, so the next load
 * builds fresh listeners.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.view.View
import com.mopub.common.LifecycleListener
import com.mopub.mobileads.AdData
import com.mopub.mobileads.BaseAd
import com.mopub.mobileads.MoPubErrorCode

class AdfurikunMoPubRectangle : BaseAd() {
    companion object {
        /**
         * Extras key read by both checkAndInitializeSdk and load.
         */
        private const val APP_ID_KEY = "appid"

        /**
         * The fixed ad size is given in dp; load converts it to pixels for the current context
         * before building the rectangle.
         */
        private const val RECTANGLE_WIDTH_DP = 300
        private const val RECTANGLE_HEIGHT_DP = 250
    }

    private val tag = AdfurikunMoPubRectangle::class.java.simpleName

    /**
     * Written by both checkAndInitializeSdk and load, and cleared by onInvalidate; getAdNetworkId
     * reports it.
     */
    private var appId: String? = null
    /**
     * Cached so that the getOrCreate methods hand out the same listener object until onInvalidate
     * nulls it.
     */
    private var loadListener: AdfurikunRectangleLoadListener? = null
    private var videoListener: AdfurikunRectangleVideoListener? = null
    /**
     * Set in load and nulled in onInvalidate; getAdView reads its view.
     */
    private var rectangle: AdfurikunRectangle? = null

    override fun checkAndInitializeSdk(launcherActivity: Activity, adData: AdData): Boolean {
        val extras = adData.extras
        // On empty extras this returns false before assigning, so appId keeps whatever an earlier
        // call stored.
        if (extras.isEmpty()) {
            LogUtil.debug("adfurikun", tag + ": checkAndInitializeSdk No extras provided")
            return false
        }

        // A missing key gives null; a blank value such as "  " is kept here but rejected by the
        // check below.
        appId = if (extras.containsKey(APP_ID_KEY)) extras[APP_ID_KEY] else null

        // True only for a non-null, non-blank id.
        return !(appId.isNullOrBlank())
    }

    override fun getAdNetworkId(): String {
        // Reports an empty string when no id has been stored or after onInvalidate.
        return appId ?: ""
    }

    override fun getAdView(): View? {
        // Null before load, after onInvalidate, or while the rectangle has no view.
        return rectangle?.rectangleView
    }

    override fun load(context: Context, adData: AdData) {
        val extras = adData.extras
        if (extras.isEmpty()) {
            LogUtil.debug("adfurikun", tag + ": load No extras provided")
            // Missing configuration is reported as ADAPTER_CONFIGURATION_ERROR; if MoPub has set
            // no load listener, nothing is reported.
            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
            return
        }

        // Overwrites any id stored by checkAndInitializeSdk with the one from this request.
        appId = if (extras.containsKey(APP_ID_KEY)) extras[APP_ID_KEY] else null

        if (appId.isNullOrBlank()) {
            LogUtil.debug("adfurikun", tag + ": load No extras provided")
            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
            return
        }

        val widthPx = Util.convertDpToPx(context, RECTANGLE_WIDTH_DP)
        val heightPx = Util.convertDpToPx(context, RECTANGLE_HEIGHT_DP)
        // A context that is not an Activity is passed on as null. Both listeners are set before
        // load() so that callbacks fired by loading reach them.
        rectangle = AdfurikunRectangle(context as? Activity, appId, widthPx, heightPx).apply {
            LogUtil.debug("adfurikun", "$tag: AdfurikunRectangle init")

            setAdfurikunRectangleLoadListener(getOrCreateLoadListener())
            setAdfurikunRectangleVideoListener(getOrCreateVideoListener())

            load()
        }
    }

    /**
     * The rectangle is destroyed before its reference is dropped. Nulling the listeners makes the
     * next load create new ones.
     */
    override fun onInvalidate() {
        rectangle?.onDestroy()
        rectangle = null

        appId = null

        loadListener = null
        videoListener = null
    }

    /**
     * No lifecycle events are forwarded for this ad.
     */
    override fun getLifecycleListener(): LifecycleListener? {
        return null
    }

    /**
     * Translates Adfurikun load callbacks into calls on MoPub's mLoadListener.
     */
    private fun getOrCreateLoadListener(): AdfurikunRectangleLoadListener {
        if (loadListener == null) {
            loadListener = object : AdfurikunRectangleLoadListener {
                override fun onRectangleLoadError(
                    error: AdfurikunMovieError?,
                    appId: String?
                ) {
                    LogUtil.debug("adfurikun", "$tag: AdfurikunRectangleLoadListener.onRectangleLoadError appId=$appId, errorCode=${error?.errorCode}")
                    /*
                     * Rectangle Ad Load Error
                     */
                    mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                }

                override fun onRectangleLoadFinish(
                    adInfo: AdfurikunRectangleAdInfo?,
                    appId: String?
                ) {
                    LogUtil.debug("adfurikun", "$tag: AdfurikunRectangleLoadListener.onRectangleLoadFinish appId=$appId")
                    /*
                     * Rectangle Ad Load Finish
                     */
                    if (adInfo != null) {
                        // Playback starts as soon as loading finishes, before MoPub is told the ad
                        // loaded.
                        rectangle?.play()

                        // Local copies let the null checks below apply to stable values rather
                        // than mutable fields.
                        val rectangle = rectangle
                        val listener = mLoadListener
                        // Success needs both a view to hand to MoPub and a listener to notify. If
                        // either is missing, NO_FILL is sent to whatever listener exists.
                        if (rectangle?.rectangleView != null && listener != null) {
                            listener.onAdLoaded()
                        } else {
                            listener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                        }
                    } else {
                        // A finished load without ad info is treated as no fill.
                        mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL)
                    }
                }
            }
        }
        // Not null here, because it was assigned above if it was empty.
        return loadListener!!
    }

    /**
     * Translates Adfurikun playback callbacks into calls on MoPub's mInteractionListener.
     */
    private fun getOrCreateVideoListener(): AdfurikunRectangleVideoListener {
        if (videoListener == null) {
            videoListener = object : AdfurikunRectangleVideoListener {
                override fun onRectangleViewClicked(appId: String?) {
                    LogUtil.debug("adfurikun", "$tag: AdfurikunRectangleVideoListener.onRectangleViewClicked appId=$appId")
                    /*
                     * RectangleView Clicked
                     */
                    mInteractionListener?.onAdClicked()
                }

                // Play failure and play finish are only logged and are not reported to MoPub.
                override fun onRectangleViewPlayFail(
                    appId: String?,
                    error: AdfurikunMovieError?
                ) {
                    LogUtil.debug("adfurikun", "$tag: AdfurikunRectangleVideoListener.onRectangleViewPlayFail appId=$appId, errorCode=${error?.errorCode}")
                    /*
                     * Rectangle Play Error
                     */
                }

                override fun onRectangleViewPlayFinish(
                    appId: String?,
                    isVideoAd: Boolean
                ) {
                    LogUtil.debug("adfurikun", "$tag: AdfurikunRectangleVideoListener.onRectangleViewPlayFinish appId=$appId")
                    /*
                     * Rectangle Play Finish
                     */
                }

                // The start of playback is what MoPub counts as the impression.
                override fun onRectangleViewPlayStart(appId: String?) {
                    LogUtil.debug("adfurikun", "$tag: AdfurikunRectangleVideoListener.onRectangleViewPlayStart appId=$appId")
                    /*
                     * Rectangle Play Start
                     */
                    mInteractionListener?.onAdImpression()
                }
            }
        }
        return videoListener!!
    }

}
