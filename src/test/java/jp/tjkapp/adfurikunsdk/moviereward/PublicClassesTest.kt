/*
 * Exercises the public ad classes, reward, interstitial, native, banner and rectangle, against app
 * configurations served by AdServer. Network failures are forced through the sNextLoadErrorCode
 * fields that the tests set on the network SDK classes. Each test loads, waits for the first
 * callback, plays, and then compares heard, filled by the listeners, with the expected callbacks
 * and network keys.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.ViewGroup
import com.adcolony.sdk.AdColony
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideos
import com.mopub.mobileads.MoPubView
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeErrorCode
import net.nend.android.NendAdVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PublicClassesTest : HostTest() {
    @Test
    fun rewardPlaysTheHeaviestNetworkThatFills() {
        val reward = AdfurikunMovieReward("app_reward", activity)
        reward.setAdfurikunMovieRewardListener(Listeners.reward(heard))
        reward.load()
        TestSupport.waitUntil { heard.isNotEmpty() }
        assertEquals(listOf("prepared"), heard)
        assertTrue(reward.isPrepared())
        reward.play()
        // Four is prepared plus start, finish and close, all from key 6009 for this configuration.
        TestSupport.waitUntil { heard.size == 4 }
        assertEquals(listOf("prepared", "start 6009", "finish 6009", "close 6009"), heard)
        // the played point set up at the start went out at the close
        TestSupport.waitUntil { server.events().any { it.startsWith("/event/info") && it.contains("played_point") } }
    }

    @Test
    fun rewardFailsWithEveryNetworksErrorWhenAllFail() {
        // Both of app_reward's networks are made to fail, nend with 204 and MoPub's rewarded video
        // with NO_FILL, so the load as a whole fails.
        NendAdVideo.sNextLoadErrorCode = 204
        MoPubRewardedVideos.sNextLoadErrorCode = MoPubErrorCode.NO_FILL
        val reward = AdfurikunMovieReward("app_reward", activity)
        reward.setAdfurikunMovieRewardListener(Listeners.reward(heard))
        reward.load()
        TestSupport.waitUntil { heard.isNotEmpty() }
        // The failure text joins a key:code pair for each failed network, 6009 with nend's 204 and
        // 6020 with MoPub's integer code, separated by a comma and a space.
        assertEquals(listOf("failure NO_AD 6009:204, 6020:${MoPubErrorCode.NO_FILL.intCode}"), heard)
        // One error event is posted for each failed network, so the count is two.
        TestSupport.waitUntil { server.events().count { it.startsWith("/event/error") } == 2 }
    }

    @Test
    fun unknownAppIdGivesInvalidAppId() {
        // AdServer answers 404 for an app id with no json file, and the SDK reports that as
        // INVALID_APP_ID with nothing after it.
        val reward = AdfurikunMovieReward("no_such_app", activity)
        reward.setAdfurikunMovieRewardListener(Listeners.reward(heard))
        reward.load()
        TestSupport.waitUntil { heard.isNotEmpty() }
        assertEquals(listOf("failure INVALID_APP_ID "), heard)
    }

    @Test
    fun interstitialShowsThenPlaysAndCloses() {
        val inter = AdfurikunInter("app_reward", activity)
        inter.setAdfurikunInterListener(object : AdfurikunInterListener {
            override fun onPrepareSuccess(isManualMode: Boolean) { heard.add("prepared") }
            override fun onPrepareFailure(error: AdfurikunMovieError?) { heard.add("failure") }
            override fun onStartShowing(data: InterData) { heard.add("showing ${data.adnetworkKey}") }
            override fun onStartPlaying(data: InterData) { heard.add("start ${data.adnetworkKey}") }
            override fun onFinishedPlaying(data: InterData) { heard.add("finish ${data.adnetworkKey}") }
            override fun onFailedPlaying(data: InterData) { heard.add("failed") }
            override fun onAdClose(data: InterData) { heard.add("close ${data.adnetworkKey}") }
            override fun onClick(data: InterData) { heard.add("click") }
        })
        inter.load()
        TestSupport.waitUntil { heard.isNotEmpty() }
        inter.play()
        // Five is prepared plus showing, start, finish and close, and showing comes before start.
        TestSupport.waitUntil { heard.size == 5 }
        assertEquals(listOf("prepared", "showing 6009", "start 6009", "finish 6009", "close 6009"), heard)
    }

    private fun showInActivity(view: android.view.View?) {
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Runs what attaching the view posted to the main looper before the test goes on to load.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun nativeAdShowsTheLoadedViewAndReportsItsStartAndClick() {
        val nativeAd = AdfurikunNativeAd(activity, "app_views", 320, 180)
        nativeAd.setAdfurikunNativeAdLoadListener(Listeners.nativeLoad(heard))
        nativeAd.setAdfurikunNativeAdVideoListener(Listeners.nativeVideo(heard))
        showInActivity(nativeAd.nativeAdView)
        nativeAd.load()
        TestSupport.waitUntil { heard.isNotEmpty() }
        nativeAd.play()
        TestSupport.waitUntil { heard.size == 2 }
        val shown = (nativeAd.nativeAdView as ViewGroup).getChildAt(0)
        // The shown view takes the 320 width passed to the constructor, and a click on its first
        // child is reported as click.
        assertEquals(320, shown.layoutParams.width)
        (shown as ViewGroup).getChildAt(0).performClick()
        TestSupport.waitUntil { heard.size == 3 }
        assertEquals(listOf("loaded 6020", "start", "click"), heard)
    }

    @Test
    fun bannerFallsToTheNextNetworkInWeightOrder() {
        // MoPub's banner view is made to fail with NO_FILL, and key 6002 is expected to load in
        // its place.
        MoPubView.sNextLoadErrorCode = MoPubErrorCode.NO_FILL
        val banner = AdfurikunBanner(activity, "app_views", 320, 50)
        banner.setAdfurikunBannerLoadListener(Listeners.bannerLoad(heard))
        banner.setAdfurikunBannerVideoListener(Listeners.bannerVideo(heard))
        showInActivity(banner.bannerView)
        banner.load()
        TestSupport.waitUntil { heard.isNotEmpty() }
        banner.play()
        TestSupport.waitUntil { heard.size == 2 }
        assertEquals(listOf("loaded 6002", "start"), heard)
    }

    @Test
    fun rectangleLoadsAndStarts() {
        // AdColony is made to fail its next load with code 1, and key 6020 is expected to load and
        // start.
        AdColony.sNextLoadErrorCode = 1
        val rectangle = AdfurikunRectangle(activity, "app_views", 300, 250)
        rectangle.setAdfurikunRectangleLoadListener(Listeners.rectangleLoad(heard))
        rectangle.setAdfurikunRectangleVideoListener(Listeners.rectangleVideo(heard))
        showInActivity(rectangle.rectangleView)
        rectangle.load()
        TestSupport.waitUntil { heard.isNotEmpty() }
        rectangle.play()
        TestSupport.waitUntil { heard.size == 2 }
        assertEquals(listOf("loaded 6020", "start"), heard)
    }
}
