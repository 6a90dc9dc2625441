package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import com.five_corp.ad.FiveAd
import com.mopub.mobileads.MoPubRewardedVideos
import com.vungle.warren.Vungle
import net.nend.android.NendAdNativeVideoLoader
import net.nend.android.NendAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The rules the network workers hold, seen from the public classes with configurations served by
 * the ad-server stand-in (src/test/resources/adserver/workers_*.json).
 */
@RunWith(RobolectricTestRunner::class)
class WorkersTest : HostTest() {
    private fun loadReward(appId: String) = AdfurikunMovieReward(appId, activity).apply {
        setAdfurikunMovieRewardListener(Listeners.reward(heard))
        load()
    }

    private fun loadNative(appId: String) = AdfurikunNativeAd(activity, appId, 320, 180).apply {
        setAdfurikunNativeAdLoadListener(Listeners.nativeLoad(heard))
        load()
    }

    private fun loadBanner(appId: String) = AdfurikunBanner(activity, appId, 320, 50).apply {
        setAdfurikunBannerLoadListener(Listeners.bannerLoad(heard))
        load()
    }

    private fun loadRectangle(appId: String) = AdfurikunRectangle(activity, appId, 300, 250).apply {
        setAdfurikunRectangleLoadListener(Listeners.rectangleLoad(heard))
        load()
    }

    /**
     * TestSupport.waitUntil in steps of a second of main-looper time, for the answers that come
     * only with the mediation's load time-out (Constants.DEFAULT_RETURN_DURING_LOADING_TIME).
     */
    private fun waitPastLoadTimeout(condition: () -> Boolean) {
        // Steps of one second let looper time pass the load time-out within a few rounds.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(10)
        }
    }

    /**
     * In the event body the key is matched as a quoted string and the code as a bare number.
     */
    private fun errorEventSent(key: String, code: Int) = server.events().any {
        it.startsWith("/event/error") && it.contains("\"adnetwork_key\":\"$key\"") && it.contains("\"error_code\":$code")
    }

    @Test
    fun networksWhoseOptionsFailTheirCheckAreLeftOut() {
        // nend's spot id is no number, AdColony lacks app_id once and zone_id once, Vungle its
        // placement, MoPub's unit id is blank, Five lacks its slot, the own ads have no images
        // for the language: no worker is made, so every kind fails at once, with no network error.
        val start = SystemClock.uptimeMillis()
        loadReward("workers_unchecked")
        loadNative("workers_unchecked")
        loadBanner("workers_unchecked")
        loadRectangle("workers_unchecked")
        TestSupport.waitUntil { heard.size == 4 }
        assertEquals(List(4) { "failure NO_AD " }, heard)
        // Elapsed looper time stays under the load time-out, so the failures come at once rather
        // than from the time-out.
        assertTrue(SystemClock.uptimeMillis() - start < Constants.DEFAULT_RETURN_DURING_LOADING_TIME)
    }

    @Test
    fun vungleFillsBannerAndRectangleAndItsNoFillEndsWithTheLoadTimeOut() {
        loadBanner("workers_vungle")
        loadRectangle("workers_vungle")
        TestSupport.waitUntil { heard.size == 2 }
        assertEquals(listOf("loaded 6006", "loaded 6006"), heard)

        heard.clear()
        Vungle.sNextLoadErrorCode = 7
        loadBanner("workers_vungle")
        // The error event is awaited first so that code 7 is taken by the banner's load before
        // code 8 is set for the rectangle.
        TestSupport.waitUntil { errorEventSent("6006", 7) }
        Vungle.sNextLoadErrorCode = 8
        loadRectangle("workers_vungle")
        TestSupport.waitUntil { errorEventSent("6006", 8) }
        // The Vungle workers report a failed load to the event URL only; the mediation's
        // time-out then ends the load.
        waitPastLoadTimeout { heard.size == 2 }
        // heard.toString() is the message, so a failure shows what was heard.
        assertTrue(heard.toString(), heard.all { it.startsWith("failure NO_AD") })
    }

    @Test
    fun fiveFillsNativeAndRectangleAndReportsItsNoFill() {
        loadNative("workers_five")
        loadRectangle("workers_five")
        TestSupport.waitUntil { heard.size == 2 }
        assertEquals(listOf("loaded 6018", "loaded 6018"), heard)

        heard.clear()
        FiveAd.sNextLoadErrorCode = 3
        loadNative("workers_five")
        TestSupport.waitUntil { heard.isNotEmpty() }
        assertEquals(listOf("failure NO_AD 6018:3"), heard)
    }

    @Test
    fun nendFillsBannerAndNativeAndTheirNoFillReachesTheListener() {
        loadBanner("workers_nend")
        loadNative("workers_nend")
        TestSupport.waitUntil { heard.size == 2 }
        assertEquals(listOf("loaded 6009", "loaded 6009"), heard)

        heard.clear()
        NendAdView.sNextLoadErrorCode = 5
        loadBanner("workers_nend")
        TestSupport.waitUntil { heard.isNotEmpty() }
        // The banner's detail is a message text, while the native one below is the bare code.
        assertEquals(listOf("failure NO_AD 6009:nend ad load failed (code 5)"), heard)

        heard.clear()
        NendAdNativeVideoLoader.sNextLoadErrorCode = 5
        loadNative("workers_nend")
        TestSupport.waitUntil { heard.isNotEmpty() }
        assertEquals(listOf("failure NO_AD 6009:5"), heard)
    }

    @Test
    fun moPubBannerAndRectangleDestroyedWhileLoadingStayUnprepared() {
        val options = Bundle().apply { putString("ad_unit_id", "unit") }
        val workers = listOf(BannerWorker_6020(), RectangleWorker_6020())
        for (worker in workers) {
            // The worker is driven directly, outside mediation, and destroyed right after preload,
            // before the main looper runs the load.
            worker.init(BaseMediatorCommon("direct", Constants.BANNER_NEW_TYPE, activity), activity, options, null, Constants.BANNER_NEW_TYPE)
            worker.preload()
            worker.destroy()
        }
        // Runs the posted load results; they must not mark the destroyed workers as prepared.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, false), workers.map { it.isPrepared() })
    }

    @Test
    fun moPubRewardIgnoresCallbacksForAnotherAdUnit() {
        val reward = loadReward("workers_mopub")
        TestSupport.waitUntil { heard.isNotEmpty() }
        // Another unit of the app loads, plays and fails to play through the SDK-wide listener
        // that the worker set.
        MoPubRewardedVideos.loadRewardedVideo("another-unit")
        shadowOf(Looper.getMainLooper()).idle()
        MoPubRewardedVideos.showRewardedVideo("another-unit")
        MoPubRewardedVideos.showRewardedVideo("unit-never-loaded")
        shadowOf(Looper.getMainLooper()).idle()
        // None of the other units' load, show or failed show reaches this app's listener.
        assertEquals(listOf("prepared"), heard)

        reward.play()
        TestSupport.waitUntil { heard.size == 4 }
        assertEquals(listOf("prepared", "start 6020", "finish 6020", "close 6020"), heard)
    }

    @Test
    fun vungleAndFiveRetryUntilTheirSdkIsInitialised() {
        // Both SDKs initialise on the main looper, so the first preload finds them not ready.
        for (sdk in listOf(Vungle::class.java, FiveAd::class.java)) {
            // initialized is static, hence the null receiver.
            sdk.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
        }
        loadBanner("workers_vungle")
        loadRectangle("workers_five")
        TestSupport.waitUntil { heard.size == 2 }
        // Sorted, because the two loads may finish in either order.
        assertEquals(listOf("loaded 6006", "loaded 6018"), heard.sorted())
    }
}
