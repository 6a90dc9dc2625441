/*
 * Drives each Adfurikun adapter for MoPub through MoPub's own entry points and records every
 * callback as a string in heard, so each test can assert the exact order. load attaches a BaseAd's
 * interaction and load listeners and then loads with the ad unit's extras, and loadNative does the
 * same for the native adapter. show and tap then attach the adapter's view and click it. Tests
 * wait on heard's size with TestSupport.waitUntil, which runs the main looper, so each count they
 * wait for must equal the callbacks expected up to that point.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import android.view.ViewGroup
import com.mopub.common.MoPubReward
import com.mopub.mobileads.AdData
import com.mopub.mobileads.BaseAd
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.CustomEventNative
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import net.nend.android.NendAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The MoPub adapters driven as MoPub (the host) drives them: load with the ad unit's extras, then
 * show or take the view, hearing everything through MoPub's listeners.
 */
@RunWith(RobolectricTestRunner::class)
class MoPubAdaptersTest : HostTest() {
    /**
     * The interaction listener is set before load is called, so callbacks that fire during or
     * right after loading are not lost. Each callback's text starts with name, which lets tests
     * with two adapters tell them apart.
     */
    private fun load(ad: BaseAd, name: String, extras: Map<String, String>) {
        ad.setInteractionListener(object : BaseAd.InteractionListener {
            override fun onAdShown() { heard.add("$name shown") }
            override fun onAdImpression() { heard.add("$name impression") }
            override fun onAdClicked() { heard.add("$name clicked") }
            override fun onAdComplete(reward: MoPubReward) { heard.add("$name complete ${reward.isSuccessful}") }
            override fun onAdDismissed() { heard.add("$name dismissed") }
            override fun onAdFailed(errorCode: MoPubErrorCode) { heard.add("$name failed $errorCode") }
        })
        // The extras become the AdData. The tests only use the appid key, which names the
        // configuration file that AdServer serves.
        ad.load(activity, object : BaseAd.LoadListener {
            override fun onAdLoaded() { heard.add("$name loaded") }
            override fun onAdLoadFailed(errorCode: MoPubErrorCode) { heard.add("$name load failed $errorCode") }
        }, AdData(extras))
    }

    /**
     * Returns a function rather than the ad, because onNativeAdLoaded fires later, as the main
     * looper runs. Calling the function after the wait reads the ad held at that moment, or null
     * if none loaded.
     */
    private fun loadNative(adapter: AdfurikunMoPubNativeAd, serverExtras: Map<String, String>): () -> BaseNativeAd? {
        var loaded: BaseNativeAd? = null
        adapter.loadNativeAd(activity, object : CustomEventNative.CustomEventNativeListener {
            override fun onNativeAdLoaded(nativeAd: BaseNativeAd) { loaded = nativeAd; heard.add("native loaded") }
            override fun onNativeAdFailed(errorCode: NativeErrorCode) { heard.add("native load failed $errorCode") }
        }, mutableMapOf(), serverExtras.toMutableMap())
        return { loaded }
    }

    /** Puts the view on screen, as the app does with the view MoPub hands it. */
    private fun show(view: View) {
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /** The user's tap: the first view in the tree that takes clicks. */
    private fun tap(view: View) {
        // The search is depth-first and pre-order: a view with its own click listener wins over
        // its children, and among siblings the first in child order wins. It returns null when no
        // view in the tree listens, and the !! below then fails the test.
        fun find(v: View): View? = if (v.hasOnClickListeners()) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(view)!!.performClick()
    }

    @Test
    fun rewardLoadsThenShowsImpressionShownCompleteAndDismissed() {
        val reward = AdfurikunMoPubReward()
        load(reward, "reward", mapOf("appid" to "mopub_reward"))
        TestSupport.waitUntil { heard.isNotEmpty() }
        assertEquals(listOf("reward loaded"), heard)
        reward.show()
        // Five is the load callback plus four show callbacks. The reward is expected to report
        // impression before shown, while the interstitial test expects shown before impression.
        TestSupport.waitUntil { heard.size == 5 }
        assertEquals(listOf("reward loaded", "reward impression", "reward shown", "reward complete true", "reward dismissed"), heard)
    }

    @Test
    fun interstitialLoadsThenShowsAndIsDismissed() {
        val inter = AdfurikunMoPubInterstitial()
        load(inter, "inter", mapOf("appid" to "mopub_reward"))
        TestSupport.waitUntil { heard.isNotEmpty() }
        assertEquals(listOf("inter loaded"), heard)
        inter.show()
        // Four is load plus shown, impression and dismissed; no complete callback is expected from
        // the interstitial.
        TestSupport.waitUntil { heard.size == 4 }
        assertEquals(listOf("inter loaded", "inter shown", "inter impression", "inter dismissed"), heard)
    }

    /** Loads a banner or rectangle adapter, then shows and taps its view, as the user does; returns the view. */
    private fun loadShowAndTap(ad: BaseAd, name: String, appId: String): View {
        load(ad, name, mapOf("appid" to appId))
        TestSupport.waitUntil { heard.isNotEmpty() }
        assertEquals(listOf("$name loaded"), heard)
        // The impression is awaited only after the view is attached, so a count of two here shows
        // that attaching the view brings the impression.
        show(ad.adView!!)
        TestSupport.waitUntil { heard.size == 2 }
        // tap searches the adapter's view tree, so the click may land on a child rather than on
        // adView itself.
        tap(ad.adView!!)
        TestSupport.waitUntil { heard.size == 3 }
        assertEquals(listOf("$name loaded", "$name impression", "$name clicked"), heard)
        return ad.adView!!
    }

    @Test
    fun bannerLoadsAViewThatReportsImpressionAndClick() {
        loadShowAndTap(AdfurikunMoPubBanner(), "banner", "mopub_views")
    }

    @Test
    fun nendBannerViewHoldsTheNendViewAndReportsImpressionAndClick() {
        val view = loadShowAndTap(AdfurikunMoPubBanner(), "banner", "workers_nend")
        // The adapter's view holds the network's view as its first child, and for workers_nend
        // that child is a NendAdView.
        assertTrue((view as ViewGroup).getChildAt(0) is NendAdView)
    }

    @Test
    fun rectangleLoadsAViewThatReportsImpressionAndClick() {
        loadShowAndTap(AdfurikunMoPubRectangle(), "rectangle", "mopub_views")
    }

    @Test
    fun nativeAdIsRenderedByItsRendererAndReportsImpressionAndClick() {
        val loaded = loadNative(AdfurikunMoPubNativeAd(), mapOf("appid" to "mopub_views"))
        TestSupport.waitUntil { heard.isNotEmpty() }
        assertEquals(listOf("native loaded"), heard)
        // MoPub wraps the adapter's ad with the renderer that supports it
        val renderer = AdfurikunMoPubNativeRender(AdfurikunMoPubNativeRender.ViewBinder.Builder(R.layout.mopub_native_image_layout).build())
        // The renderer must accept the adapter's ad, since MoPub only pairs an ad with a renderer
        // that supports it.
        assertEquals(true, renderer.supports(loaded()!!))
        val nativeAd = NativeAd("mopub-native-unit", renderer, loaded()!!)
        nativeAd.setMoPubNativeEventListener(object : NativeAd.MoPubNativeEventListener {
            override fun onImpression(view: View) { heard.add("native impression") }
            override fun onClick(view: View) { heard.add("native clicked") }
        })
        // The order is createAdView, then prepare, then renderAdView, as MoPub calls them, and
        // only then is the view attached.
        val view = nativeAd.createAdView(activity, null)
        nativeAd.prepare(view)
        nativeAd.renderAdView(view)
        show(view)
        TestSupport.waitUntil { heard.size == 2 }
        tap(view)
        TestSupport.waitUntil { heard.size == 3 }
        assertEquals(listOf("native loaded", "native impression", "native clicked"), heard)

        // MoPub renders the same ad again into another view, as into a recycled list item
        val second = nativeAd.createAdView(activity, null)
        nativeAd.renderAdView(second)
        // Rendering into second takes the content out of the first view: afterwards the first
        // holds no children and the second holds one.
        assertEquals(listOf(0, 1), listOf((view as ViewGroup).childCount, (second as ViewGroup).childCount))
    }

    @Test
    fun missingOrBlankAppIdIsAConfigurationError() {
        // There are three bad cases: no extras at all, extras without appid, and an appid of a
        // single space, which counts as blank.
        val badExtras = listOf(emptyMap(), mapOf("other" to "x"), mapOf("appid" to " "))
        for (extras in badExtras) {
            load(AdfurikunMoPubReward(), "reward", extras)
            load(AdfurikunMoPubInterstitial(), "inter", extras)
            load(AdfurikunMoPubBanner(), "banner", extras)
            load(AdfurikunMoPubRectangle(), "rectangle", extras)
            // No wait follows these calls, and the assertion below needs every failure already in
            // heard. Each adapter must therefore report its configuration error without the main
            // looper being idled.
            loadNative(AdfurikunMoPubNativeAd(), extras)
        }
        // The four BaseAd adapters fail with ADAPTER_CONFIGURATION_ERROR and the native one with
        // NATIVE_ADAPTER_CONFIGURATION_ERROR. once is these five messages in call order for one
        // set of extras, and it is expected three times.
        val once = listOf("reward", "inter", "banner", "rectangle").map { "$it load failed ${MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR}" } +
                "native load failed ${NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR}"
        assertEquals(once + once + once, heard)
    }

    @Test
    fun callbacksOfAnotherAppIdAreNotHeard() {
        val first = AdfurikunMoPubReward()
        val second = AdfurikunMoPubReward()
        load(first, "first", mapOf("appid" to "mopub_reward"))
        load(second, "second", mapOf("appid" to "mopub_reward2"))
        // Two is both loads in whichever order they arrive; drop(2) below skips them, so that
        // order does not matter.
        TestSupport.waitUntil { heard.size == 2 }
        second.show()
        // Each show adds four callbacks, so 6 and 10 are the totals after the second show and then
        // the first. The four messages after second.show all carry only the second's name.
        TestSupport.waitUntil { heard.size == 6 }
        first.show()
        TestSupport.waitUntil { heard.size == 10 }
        assertEquals(listOf("second impression", "second shown", "second complete true", "second dismissed",
                "first impression", "first shown", "first complete true", "first dismissed"), heard.drop(2))
    }
}
