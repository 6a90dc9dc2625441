/*
 * Runs each Adfurikun MoPub adapter the way MoPub would: it builds extras holding "appid", checks
 * and initialises the SDK, and loads with MoPub's listeners. It then shows full-screen ads, puts
 * banner-type views on screen and taps them, or renders a native ad through its renderer. Every
 * listener callback goes through hear, which appends to the shared heard list. Each step clears
 * heard before loading and then polls TestSupport.waitUntil against its last entry, so the steps
 * must run one after another on the one activity.
 */
package examples.mopub

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.mopub.common.MoPubReward
import com.mopub.mobileads.AdData
import com.mopub.mobileads.BaseAd
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.CustomEventNative
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMoPubBanner
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMoPubInterstitial
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMoPubNativeAd
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMoPubNativeRender
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMoPubRectangle
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMoPubReward
import jp.tjkapp.adfurikunsdk.moviereward.R
import jp.tjkapp.adfurikunsdk.moviereward.TestSupport
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The MoPub host: loads each Adfurikun adapter for its ad unit's extras ("appid") as MoPub does,
 * shows it, and prints what MoPub's listeners hear. The ad configurations come from the ad-server
 * stand-in serving examples/mopub/adserver.
 */
@RunWith(RobolectricTestRunner::class)
class MoPubHostExample {
    /**
     * Set in run before any step; load, native and onScreenUntilTapped all read it, so calling
     * them earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    /**
     * Events heard for the current ad, in arrival order; the waits test its last entry, so it is
     * only appended to by hear and cleared right before each load.
     */
    private val heard = ArrayList<String>()

    private fun hear(name: String, event: String) {
        heard.add(event)
        println("[$name] $event")
    }

    @Test
    fun run() {
        // The server is closed in finally, so a step that throws does not leave it running.
        val server = TestSupport.startServer(File("examples/mopub/adserver"))
        try {
            activity = TestSupport.startActivity()
            // Reward and interstitial share the app id host_video; banner, rectangle and native
            // share host_views.
            fullScreen("reward", AdfurikunMoPubReward(), "host_video")
            fullScreen("interstitial", AdfurikunMoPubInterstitial(), "host_video")
            banner("banner", AdfurikunMoPubBanner(), "host_views")
            banner("rectangle", AdfurikunMoPubRectangle(), "host_views")
            native("native", "host_views")
        } finally {
            server.close()
        }
    }

    /** checkAndInitializeSdk, then load with MoPub's listeners. */
    private fun load(name: String, ad: BaseAd, appId: String) {
        // One AdData carries the ad unit's extras, and the same object goes to both
        // checkAndInitializeSdk and load.
        val adData = AdData(mapOf("appid" to appId))
        println("[$name] ${ad.javaClass.simpleName} checkAndInitializeSdk(appid=$appId) = ${ad.checkAndInitializeSdk(activity, adData)}")
        // Set before load, so every show, impression, click and dismiss event is recorded in
        // heard.
        ad.setInteractionListener(object : BaseAd.InteractionListener {
            override fun onAdShown() = hear(name, "onAdShown")
            override fun onAdImpression() = hear(name, "onAdImpression")
            override fun onAdClicked() = hear(name, "onAdClicked")
            override fun onAdComplete(reward: MoPubReward) = hear(name, "onAdComplete(successful=${reward.isSuccessful})")
            override fun onAdDismissed() = hear(name, "onAdDismissed")
            override fun onAdFailed(errorCode: MoPubErrorCode) = hear(name, "onAdFailed($errorCode)")
        })
        // Cleared after initialisation and just before load, so the wait below ends only on this
        // load's outcome, not on an earlier ad's events.
        heard.clear()
        ad.load(activity, object : BaseAd.LoadListener {
            override fun onAdLoaded() = hear(name, "onAdLoaded")
            override fun onAdLoadFailed(errorCode: MoPubErrorCode) = hear(name, "onAdLoadFailed($errorCode)")
        }, adData)
        // After this, heard.last() is "onAdLoaded" or "onAdLoadFailed(code)", which the callers
        // branch on.
        TestSupport.waitUntil { heard.isNotEmpty() }
    }

    private fun fullScreen(name: String, ad: BaseAd, appId: String) {
        load(name, ad, appId)
        // Only a loaded ad is shown; a failed one goes straight to onInvalidate.
        if (heard.last() == "onAdLoaded") {
            println("[$name] show()")
            ad.show()
            // onAdShown, onAdImpression and onAdComplete are recorded on the way; the wait ends on
            // dismissal or a play failure.
            TestSupport.waitUntil { heard.last() == "onAdDismissed" || heard.last().startsWith("onAdFailed") }
        }
        // Runs whether or not the ad loaded, so each adapter is invalidated before the next step
        // starts.
        ad.onInvalidate()
    }

    /** A banner-type ad: the app puts getAdView() on screen, then the user taps it. */
    private fun banner(name: String, ad: BaseAd, appId: String) {
        load(name, ad, appId)
        val view = ad.adView
        // A banner-type ad goes on screen only when it loaded and its adView is non-null.
        if (heard.last() == "onAdLoaded" && view != null) {
            println("[$name] getAdView() = ${view.javaClass.simpleName}; added to the screen")
            onScreenUntilTapped(name, view, "onAdImpression", "onAdClicked")
        }
        ad.onInvalidate()
    }

    private fun native(name: String, appId: String) {
        val adapter = AdfurikunMoPubNativeAd()
        var loaded: BaseNativeAd? = null
        // The size goes in localExtras under the adapter's width and height keys, while appid goes
        // in the server extras.
        val localExtras = mutableMapOf<String, Any>(
                AdfurikunMoPubNativeAd.CUSTOM_EVENT_KEY_WIDTH to 300, AdfurikunMoPubNativeAd.CUSTOM_EVENT_KEY_HEIGHT to 170)
        println("[$name] loadNativeAd(appid=$appId, localExtras=$localExtras)")
        heard.clear()
        adapter.loadNativeAd(activity, object : CustomEventNative.CustomEventNativeListener {
            override fun onNativeAdLoaded(nativeAd: BaseNativeAd) {
                // Captured in the listener so the ad can be used after the wait; read into a local
                // val below for the null check.
                loaded = nativeAd
                hear(name, "onNativeAdLoaded(${nativeAd.javaClass.simpleName})")
            }
            override fun onNativeAdFailed(errorCode: NativeErrorCode) = hear(name, "onNativeAdFailed($errorCode)")
        }, localExtras, mutableMapOf("appid" to appId))
        TestSupport.waitUntil { heard.isNotEmpty() }
        val ad = loaded
        if (ad != null) {
            // MoPub picks the renderer that supports the ad and wraps both in a NativeAd
            val renderer = AdfurikunMoPubNativeRender(
                    AdfurikunMoPubNativeRender.ViewBinder.Builder(R.layout.mopub_native_image_layout).build())
            println("[$name] AdfurikunMoPubNativeRender.supports = ${renderer.supports(ad)}")
            // The NativeAd ties the unit id, renderer and loaded ad together and relays
            // impressions and clicks to its event listener.
            val nativeAd = NativeAd("example-native-unit", renderer, ad)
            nativeAd.setMoPubNativeEventListener(object : NativeAd.MoPubNativeEventListener {
                override fun onImpression(view: View) = hear(name, "onImpression(${view.javaClass.simpleName})")
                override fun onClick(view: View) = hear(name, "onClick(${view.javaClass.simpleName})")
            })
            // The renderer creates the view, and it is prepared and rendered before it goes on
            // screen, where the wait needs onImpression.
            val view = nativeAd.createAdView(activity, null)
            nativeAd.prepare(view)
            nativeAd.renderAdView(view)
            println("[$name] the renderer's view, added to the screen")
            // The extra step prints the rendered view tree once the impression has been heard.
            onScreenUntilTapped(name, view, "onImpression", "onClick") { printTree(name, view, "  ") }
            nativeAd.destroy()
        }
        adapter.onInvalidate()
    }

    /**
     * Adds the view at wrap_content size, waits for an event starting with impression, runs shown,
     * taps, then waits for one starting with click; startsWith lets "onImpression(ImageView)"
     * match "onImpression".
     */
    private fun onScreenUntilTapped(name: String, view: View, impression: String, click: String, shown: () -> Unit = {}) {
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        TestSupport.waitUntil { heard.last().startsWith(impression) }
        shown()
        println("[$name] the user taps the ad")
        // When no view in the tree has a click listener, clickable returns null and no tap
        // happens.
        clickable(view)?.performClick()
        TestSupport.waitUntil { heard.last().startsWith(click) }
        (view.parent as ViewGroup).removeView(view)
    }

    /**
     * Depth-first, checking the view itself before its children in index order; a FrameLayout
     * without a listener whose ImageView child has one yields the ImageView.
     */
    private fun clickable(view: View): View? = if (view.hasOnClickListeners()) view else
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { clickable(group.getChildAt(it)) } }

    /**
     * Prints each view's class and size, a TextView's quoted text or an ImageView's tag, recursing
     * with two more spaces of indent per level.
     */
    private fun printTree(name: String, view: View, indent: String) {
        val content = when (view) {
            is TextView -> " \"${view.text}\""
            is ImageView -> view.tag?.let { " $it" } ?: ""
            else -> ""
        }
        println("[$name] $indent${view.javaClass.simpleName} ${view.width}x${view.height}$content")
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { printTree(name, group.getChildAt(it), "$indent  ") } }
    }
}
