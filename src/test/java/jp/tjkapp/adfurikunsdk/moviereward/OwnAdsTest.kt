/*
 * Checks the SDK's own image ads end to end. A reward loaded through AdfurikunMovieReward caches
 * its images under the cache folder and plays in the AdfurikunRewardAd activity, where main-looper
 * time gates the close button and image clicks; a native ad shows the image in its view. idle
 * advances the main looper's clock by a given number of milliseconds, so the tests can check timed
 * behaviour on either side of a moment. One test drives AdfurikunAdDownloadManager directly
 * against a raw socket to cover a cut-off download. Results are read from heard and from the
 * events AdServer records.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread

/**
 * Own image ads (key 9998): AdNetworkWorker_9998 with the AdfurikunRewardAd screen, and
 * NativeAdWorker_9998 with AdfurikunInHouseNativeAd, on images served by the ad-server stand-in
 * (own_*.json: close_sec 3; own_reward has two images, the second's URL long and with a query).
 */
@RunWith(RobolectricTestRunner::class)
class OwnAdsTest : HostTest() {
    /**
     * idleFor moves the main looper's clock forward and runs whatever falls due, so timers in the
     * ad screen fire without real waiting.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun loadReward(appId: String): AdfurikunMovieReward {
        val reward = AdfurikunMovieReward(appId, activity)
        reward.setAdfurikunMovieRewardListener(Listeners.reward(heard))
        reward.load()
        // Waits only for the first callback; callers then assert whether it was prepared or a
        // failure.
        TestSupport.waitUntil { heard.isNotEmpty() }
        return reward
    }

    /** Plays the prepared ad and starts the screen the worker asked for; returns its views. */
    private fun playReward(reward: AdfurikunMovieReward): Pair<AdfurikunRewardAd, ViewGroup> {
        reward.play()
        // Robolectric records the started intent instead of launching it, so the screen is built
        // from that intent here and taken through its lifecycle by setup.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AdfurikunRewardAd::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(AdfurikunRewardAd::class.java, intent).setup().get()
        // The content view's first child is the ad's root. The tests read its children by index: 0
        // is the image, 1 the privacy icon and 2 the close button.
        return screen to (screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup)
    }

    @Test
    fun rewardWithTwoImagesCachesBothShowsTheFirstThenClosesAfterCloseSec() {
        val reward = loadReward("own_reward")
        assertEquals(listOf("prepared"), heard)
        // Each cached file is decoded and measured, and sorting the widths keeps the check
        // independent of the directory's listing order.
        val cached = File(activity.cacheDir, "adfurikun/rewardad").listFiles()!!.map { BitmapFactory.decodeFile(it.path).width }
        assertEquals(listOf(16, 32), cached.sorted())
        val (screen, root) = playReward(reward)
        val image = root.getChildAt(0) as ImageView
        val closeButton = root.getChildAt(2)
        assertEquals(32, (image.drawable as BitmapDrawable).bitmap.width)
        // At 2,900 ms the button is still hidden and only start has been heard. 200 ms more makes
        // 3,100 ms, past the three-second close_sec, and the button shows.
        idle(2_900)
        assertEquals(View.GONE, closeButton.visibility)
        assertEquals(listOf("prepared", "start 9998"), heard)
        idle(200)
        assertEquals(View.VISIBLE, closeButton.visibility)
        closeButton.performClick()
        // One click brings finish and then close, and the screen finishes.
        assertEquals(listOf("prepared", "start 9998", "finish 9998", "close 9998"), heard)
        assertTrue(screen.isFinishing)
        // the download of the served image and the shown close button went out as events
        TestSupport.waitUntil {
            val info = server.events().filter { it.startsWith("/event/info") }
            info.any { it.contains("\"information_type\":\"image_reward_download\"") && it.contains("\"OK\"") } &&
                    info.any { it.contains("displayed_close_button") }
        }
    }

    @Test
    fun aDownloadCutOffPartwayLeavesNoFileToBeTakenForTheCachedImage() {
        // Sends the headers and 10 of 100 bytes, then resets the connection; twice.
        val socket = ServerSocket(0, 2, InetAddress.getLoopbackAddress())
        // Serves exactly two connections, one for each startDownload below; runCatching ends the
        // thread quietly once accept fails after the socket is closed.
        thread(isDaemon = true) {
            runCatching {
                repeat(2) {
                    socket.accept().apply {
                        // The headers promise 100 bytes but only ten follow, so the client is left
                        // partway through the body when the reset comes.
                        getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".toByteArray())
                        Thread.sleep(500)
                        // A linger time of zero makes close send a reset instead of a normal end
                        // of stream.
                        setSoLinger(true, 0)
                        close()
                    }
                }
            }
        }
        val finished = ArrayList<AdfurikunAdDownloadManager.Response>()
        val manager = AdfurikunAdDownloadManager()
        manager.init(object : AdfurikunAdDownloadManager.Listener {
            override fun onDownloadFinish(response: AdfurikunAdDownloadManager.Response) {
                synchronized(finished) { finished.add(response) }
            }
        })
        val url = "http://127.0.0.1:${socket.localPort}/files/cut.png"
        manager.startDownload(url)
        TestSupport.waitUntil { synchronized(finished) { finished.size == 1 } }
        manager.startDownload(url)
        TestSupport.waitUntil { synchronized(finished) { finished.size == 2 } }
        socket.close()
        // Neither attempt may count as a success or a cache hit, so the second download of the
        // same URL must not take a partial file from the first.
        assertEquals(listOf(false, false), finished.map { it.isSuccess || it.isCached })
        assertFalse(manager.isDownloaded)
    }

    @Test
    fun imageClickIsIgnoredUntilTheCloseButtonShows() {
        val (_, root) = playReward(loadReward("own_reward"))
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // Before close_sec has passed, a click on the image starts no activity.
        root.getChildAt(0).performClick()
        assertNull(application.nextStartedActivity)
        // the privacy icon opens the privacy page at any time
        root.getChildAt(1).performClick()
        assertEquals("https://example.com/privacy", application.nextStartedActivity.dataString)
        // 3,000 ms reaches close_sec, after which a click on the image opens the landing page.
        idle(3_000)
        root.getChildAt(0).performClick()
        assertEquals("https://example.com/lp", application.nextStartedActivity.dataString)
    }

    @Test
    fun rewardLoadFailsOncePlayedPlaybackFrequencyTimesToday() {
        val reward = loadReward("own_limit")
        repeat(2) {
            assertEquals(listOf("prepared"), heard)
            playReward(reward)
            // heard is cleared before each reload, so the next check sees only that load's result;
            // the second pass's check of prepared is the answer to the first pass's reload.
            heard.clear()
            reward.load()
            TestSupport.waitUntil { heard.isNotEmpty() }
        }
        // After two plays the next load fails with NO_AD, key 9998 and a null detail.
        assertEquals(listOf("failure NO_AD 9998:null"), heard)
    }

    @Test
    fun nativeViewShowsTheImageAndReportsStartThenFinish() {
        val nativeAd = AdfurikunNativeAd(activity, "own_native", 320, 180)
        nativeAd.setAdfurikunNativeAdLoadListener(Listeners.nativeLoad(heard))
        nativeAd.setAdfurikunNativeAdVideoListener(Listeners.nativeVideo(heard))
        activity.addContentView(nativeAd.nativeAdView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        nativeAd.load()
        TestSupport.waitUntil { heard.isNotEmpty() }
        nativeAd.play()
        // start is expected within 2,100 ms of play. finish has not come by 4,900 ms but has come
        // by 5,200 ms.
        idle(2_100)
        assertEquals(listOf("loaded 9998", "start"), heard)
        val shown = (nativeAd.nativeAdView as ViewGroup).getChildAt(0) as ViewGroup
        // The shown view takes the 320 width passed to the AdfurikunNativeAd constructor.
        assertEquals(320, shown.layoutParams.width)
        assertEquals(32, ((shown.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap.width)
        idle(2_800)
        assertEquals(listOf("loaded 9998", "start"), heard)
        idle(300)
        assertEquals(listOf("loaded 9998", "start", "finish"), heard)
        TestSupport.waitUntil { server.events().any { it.contains("\"information_type\":\"image_reward_download\"") } }
    }
}
