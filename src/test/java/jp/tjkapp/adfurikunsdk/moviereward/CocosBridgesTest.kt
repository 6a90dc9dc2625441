/*
 * Drives the Cocos2d-x interstitial and native-ad bridges and the Bellevio video module against a
 * local ad server. Each test first makes sure the game's native library is loaded, clears what the
 * native side recorded, and starts the server and a Cocos2dxActivity. It then calls the bridges'
 * static methods and waits on NativeCalls until the expected callback shows up. The server is
 * closed after every test.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import adserver.AdServer
import android.os.Looper
import android.widget.FrameLayout
import com.ad_stir.videoreward.BellevioVideoReward
import com.bellevio.BellevioModule.BellevioVideoModule
import jp.tjkapp.adfurikun.interstitial.cocos2dx.AdfurikunInterstitialActivityBridge
import jp.tjkapp.adfurikun.nativead.cocos2dx.AdfurikunNativeAdActivityBridge
import net.nend.android.NendAdVideo
import org.cocos2dx.lib.Cocos2dxActivity
import org.cocos2dx.lib.NativeCalls
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import kotlin.concurrent.thread

/**
 * The Cocos2d-x bridges and the Bellevio module driven as a game does, from a Cocos2dxActivity
 * on a 320x480 px screen, with the game's native side loaded: what they report is what the
 * native side recorded in NativeCalls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
class CocosBridgesTest {
    private lateinit var server: AdServer
    private lateinit var activity: Cocos2dxActivity

    companion object {
        // One copy per sandbox: a native library binds to the class loader that loaded it first.
        private val gameLibrary by lazy {
            // The source path comes from the native.lib.path system property, and the temporary
            // copy is removed when the JVM exits.
            val copy = File.createTempFile("cocosgame", ".so").apply { deleteOnExit() }
            File(System.getProperty("native.lib.path")).copyTo(copy, overwrite = true)
            System.load(copy.absolutePath)
        }
    }

    @Before
    fun setUp() {
        // Reading the lazy value forces the load before any bridge can call into native code.
        gameLibrary
        // NativeCalls is static, so clearing it keeps each test's assertions to its own calls.
        NativeCalls.clear()
        server = TestSupport.startServer()
        // setup() takes the activity through create, start and resume, so it has a window and a
        // laid-out decor view.
        activity = Robolectric.buildActivity(Cocos2dxActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.close()
    }

    /**
     * Matches the whole call string, arguments included.
     */
    private fun waitForCall(call: String) = TestSupport.waitUntil { NativeCalls.calls().contains(call) }

    @Test
    fun interstitialBridgeLoadsAndPlays() {
        AdfurikunInterstitialActivityBridge(activity)
        AdfurikunInterstitialActivityBridge.initializeWithAppID("cocos_inter")
        AdfurikunInterstitialActivityBridge.load("cocos_inter")
        waitForCall("AdfurikunInterstitialActivityBridge.onPrepareSuccess(cocos_inter, true)")
        assertTrue(AdfurikunInterstitialActivityBridge.isPrepared("cocos_inter"))
        AdfurikunInterstitialActivityBridge.play("cocos_inter")
        waitForCall("AdfurikunInterstitialActivityBridge.onAdClose(cocos_inter)")
        // The full list checks the order too, and that nothing else, such as a failure, was
        // recorded.
        assertEquals(listOf(
                "AdfurikunInterstitialActivityBridge.onPrepareSuccess(cocos_inter, true)",
                "AdfurikunInterstitialActivityBridge.onStartPlaying(cocos_inter, 6009)",
                "AdfurikunInterstitialActivityBridge.onFinishedPlaying(cocos_inter)",
                "AdfurikunInterstitialActivityBridge.onAdClose(cocos_inter)"), NativeCalls.calls())
    }

    @Test
    fun nativeAdBridgeLoadsAndPlacesItsFrameOnTheScreen() {
        AdfurikunNativeAdActivityBridge(activity)
        // From the game's thread, the load right behind the initialisation that is still queued.
        thread {
            // join() returns once both calls have been made; the callback is then awaited on the
            // test thread.
            AdfurikunNativeAdActivityBridge.initializeWithAppID("cocos_native")
            AdfurikunNativeAdActivityBridge.load("cocos_native")
        }.join()
        waitForCall("AdfurikunNativeAdActivityBridge.onNativeAdLoadFinish(cocos_native)")
        val decor = activity.window.decorView
        // mdpi makes one dp one pixel, so the 320x480 dp qualifiers give a 320x480 px decor view,
        // which the frame numbers below rely on.
        assertEquals(listOf(320, 480), listOf(decor.width, decor.height))

        // a quarter of a 960x640 design space at the bottom right
        AdfurikunNativeAdActivityBridge.setFrameGravity("cocos_native", 960f, 640f, 240f, 160f,
                AdfurikunNativeAdActivityBridge.HorizontalGravity.RIGHT.ordinal,
                AdfurikunNativeAdActivityBridge.VerticalGravity.BOTTOM.ordinal)
        // The scale is 320/960 across and 480/640 down, so 240x160 becomes 80x120. Pushed to the
        // bottom right, the margins are 320-80=240 and 480-120=360.
        assertEquals(listOf(240, 360, 80, 120), frame())

        // 480x160 at (240, 400) from the design space's bottom left
        AdfurikunNativeAdActivityBridge.setConvertFrame("cocos_native", 960f, 640f, 240f, 400f, 480f, 160f)
        // The size is 480/3=160 by 160*3/4=120 and the left margin is 240/3=80. The given y of
        // 400, counted up from the bottom, marks the frame's top, so the top margin is
        // (640-400)*3/4=180.
        assertEquals(listOf(80, 180, 160, 120), frame())
    }

    @Test
    fun afterDestroyTheBridgesRebuildEveryAdTheyHeldForTheNewActivity() {
        val interBridge = AdfurikunInterstitialActivityBridge(activity)
        AdfurikunInterstitialActivityBridge.initializeWithAppID("cocos_inter_fail")
        AdfurikunInterstitialActivityBridge.load("cocos_inter_fail")
        AdfurikunInterstitialActivityBridge.initializeWithAppID("cocos_inter")
        // Only cocos_inter_fail was loaded, and with no error code set it prepares successfully;
        // cocos_inter is only initialised.
        waitForCall("AdfurikunInterstitialActivityBridge.onPrepareSuccess(cocos_inter_fail, true)")
        val nativeBridge = AdfurikunNativeAdActivityBridge(activity)
        // The four numbers give the frame; the layout later shows 10 and 20 as its left and top
        // margins.
        AdfurikunNativeAdActivityBridge.initializeWithAppID("cocos_native", 10, 20, 0, 0)
        AdfurikunNativeAdActivityBridge.initializeWithAppID("cocos_removed")
        // Removed before the destroy, so no call for it appears among the calls checked below.
        AdfurikunNativeAdActivityBridge.removeAd("cocos_removed")
        interBridge.onDestroy()
        nativeBridge.onDestroy()

        val next = Robolectric.buildActivity(Cocos2dxActivity::class.java).setup().get()
        val nextInterBridge = AdfurikunInterstitialActivityBridge(next)
        AdfurikunNativeAdActivityBridge(next)
        // The ad prepared for the destroyed activity went with it.
        assertFalse(AdfurikunInterstitialActivityBridge.isPrepared("cocos_inter_fail"))
        AdfurikunInterstitialActivityBridge.load("cocos_inter_fail")
        AdfurikunInterstitialActivityBridge.load("cocos_inter")
        AdfurikunNativeAdActivityBridge.load("cocos_native")
        AdfurikunNativeAdActivityBridge.load("cocos_removed")
        // NativeCalls was not cleared after the first prepare, so the four calls hold three
        // distinct strings: cocos_inter_fail's prepare success appears twice.
        TestSupport.waitUntil { NativeCalls.calls().size == 4 }
        assertEquals(setOf(
                "AdfurikunInterstitialActivityBridge.onPrepareSuccess(cocos_inter_fail, true)",
                "AdfurikunInterstitialActivityBridge.onPrepareSuccess(cocos_inter, true)",
                "AdfurikunNativeAdActivityBridge.onNativeAdLoadFinish(cocos_native)"), NativeCalls.calls().toSet())
        // The shared layout is built anew in the new activity, at the frame given at initialisation.
        val layout = AdfurikunNativeAdActivityBridge.mFrameLayout
        // The shared frame layout must belong to the new activity, not the destroyed one.
        assertSame(next, layout.context)
        val margins = layout.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(10, 20), listOf(margins.leftMargin, margins.topMargin))
        // Leaves no prepared ad to the other tests.
        nextInterBridge.onDestroy()
        AdfurikunNativeAdActivityBridge.removeAd("cocos_native")
    }

    // The shared layout's margins and the ad view's size, in pixels.
    private fun frame(): List<Int> {
        val layout = AdfurikunNativeAdActivityBridge.mFrameLayout
        val margins = layout.layoutParams as FrameLayout.LayoutParams
        // The ad view is the layout's first child, and its layout params carry the size.
        val ad = layout.getChildAt(0).layoutParams
        return listOf(margins.leftMargin, margins.topMargin, ad.width, ad.height)
    }

    @Test
    fun bellevioModuleReportsItsVideoEnabledThenCompleted() {
        BellevioVideoModule.setMainActivity(activity)
        BellevioVideoModule.init("cocos_media", 1)
        // Runs what init posted to the main thread before checkShowMovie asks whether a video is
        // ready.
        shadowOf(Looper.getMainLooper()).idle()
        BellevioVideoModule.checkShowMovie()
        waitForCall("BellevioVideoModule.onVideoEnabled(true)")
        // Shown only after the module has reported a video as enabled.
        BellevioVideoModule.showMovie()
        waitForCall("BellevioVideoModule.onVideoCompletedSuccess()")
        assertEquals(listOf("BellevioVideoModule.onVideoEnabled(true)", "BellevioVideoModule.onVideoCompletedSuccess()"),
                NativeCalls.calls())
    }

    @Test
    fun failuresReachTheNativeSideAsTheErrorTypesOrdinal() {
        // The next Nend video load fails with this code, which the interstitial bridge reports as
        // NO_AD.
        NendAdVideo.sNextLoadErrorCode = 204
        AdfurikunInterstitialActivityBridge(activity)
        AdfurikunInterstitialActivityBridge.initializeWithAppID("cocos_inter_fail")
        AdfurikunInterstitialActivityBridge.load("cocos_inter_fail")
        AdfurikunNativeAdActivityBridge(activity)
        // An app id the server does not know, reported as INVALID_APP_ID.
        AdfurikunNativeAdActivityBridge.initializeWithAppID("cocos_unknown")
        AdfurikunNativeAdActivityBridge.load("cocos_unknown")
        // The next Bellevio load fails, so checkShowMovie reports the video as not enabled.
        BellevioVideoReward.failNextLoad = true
        BellevioVideoModule.setMainActivity(activity)
        BellevioVideoModule.init("cocos_media", 1)
        // The two bridge failures are awaited first; only then is checkShowMovie asked, which
        // gives the third call.
        TestSupport.waitUntil { NativeCalls.calls().size == 2 }
        BellevioVideoModule.checkShowMovie()
        TestSupport.waitUntil { NativeCalls.calls().size == 3 }
        // A set, so the order of the two bridge failures is not checked.
        assertEquals(setOf(
                "AdfurikunInterstitialActivityBridge.onPrepareFailure(cocos_inter_fail, ${AdfurikunMovieError.MovieErrorType.NO_AD.ordinal})",
                "AdfurikunNativeAdActivityBridge.onNativeAdLoadError(cocos_unknown, ${AdfurikunMovieError.MovieErrorType.INVALID_APP_ID.ordinal})",
                "BellevioVideoModule.onVideoEnabled(false)"), NativeCalls.calls().toSet())
    }
}
