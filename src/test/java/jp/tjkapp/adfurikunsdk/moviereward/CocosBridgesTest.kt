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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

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
            val copy = File.createTempFile("cocosgame", ".so").apply { deleteOnExit() }
            File(System.getProperty("native.lib.path")).copyTo(copy, overwrite = true)
            System.load(copy.absolutePath)
        }
    }

    @Before
    fun setUp() {
        gameLibrary
        NativeCalls.clear()
        server = TestSupport.startServer()
        activity = Robolectric.buildActivity(Cocos2dxActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.close()
    }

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
        assertEquals(listOf(
                "AdfurikunInterstitialActivityBridge.onPrepareSuccess(cocos_inter, true)",
                "AdfurikunInterstitialActivityBridge.onStartPlaying(cocos_inter, 6009)",
                "AdfurikunInterstitialActivityBridge.onFinishedPlaying(cocos_inter)",
                "AdfurikunInterstitialActivityBridge.onAdClose(cocos_inter)"), NativeCalls.calls())
    }

    @Test
    fun nativeAdBridgeLoadsAndPlacesItsFrameOnTheScreen() {
        AdfurikunNativeAdActivityBridge(activity)
        AdfurikunNativeAdActivityBridge.initializeWithAppID("cocos_native")
        AdfurikunNativeAdActivityBridge.load("cocos_native")
        waitForCall("AdfurikunNativeAdActivityBridge.onNativeAdLoadFinish(cocos_native)")
        val decor = activity.window.decorView
        assertEquals(listOf(320, 480), listOf(decor.width, decor.height))

        // a quarter of a 960x640 design space at the bottom right
        AdfurikunNativeAdActivityBridge.setFrameGravity("cocos_native", 960f, 640f, 240f, 160f,
                AdfurikunNativeAdActivityBridge.HorizontalGravity.RIGHT.ordinal,
                AdfurikunNativeAdActivityBridge.VerticalGravity.BOTTOM.ordinal)
        assertEquals(listOf(240, 360, 80, 120), frame())

        // 480x160 at (240, 400) from the design space's bottom left
        AdfurikunNativeAdActivityBridge.setConvertFrame("cocos_native", 960f, 640f, 240f, 400f, 480f, 160f)
        assertEquals(listOf(80, 180, 160, 120), frame())
    }

    // The shared layout's margins and the ad view's size, in pixels.
    private fun frame(): List<Int> {
        val layout = AdfurikunNativeAdActivityBridge.mFrameLayout
        val margins = layout.layoutParams as FrameLayout.LayoutParams
        val ad = layout.getChildAt(0).layoutParams
        return listOf(margins.leftMargin, margins.topMargin, ad.width, ad.height)
    }

    @Test
    fun bellevioModuleReportsItsVideoEnabledThenCompleted() {
        BellevioVideoModule.setMainActivity(activity)
        BellevioVideoModule.init("cocos_media", 1)
        shadowOf(Looper.getMainLooper()).idle()
        BellevioVideoModule.checkShowMovie()
        waitForCall("BellevioVideoModule.onVideoEnabled(true)")
        BellevioVideoModule.showMovie()
        waitForCall("BellevioVideoModule.onVideoCompletedSuccess()")
        assertEquals(listOf("BellevioVideoModule.onVideoEnabled(true)", "BellevioVideoModule.onVideoCompletedSuccess()"),
                NativeCalls.calls())
    }

    @Test
    fun failuresReachTheNativeSideAsTheErrorTypesOrdinal() {
        NendAdVideo.sNextLoadErrorCode = 204
        AdfurikunInterstitialActivityBridge(activity)
        AdfurikunInterstitialActivityBridge.initializeWithAppID("cocos_inter_fail")
        AdfurikunInterstitialActivityBridge.load("cocos_inter_fail")
        AdfurikunNativeAdActivityBridge(activity)
        AdfurikunNativeAdActivityBridge.initializeWithAppID("cocos_unknown")
        AdfurikunNativeAdActivityBridge.load("cocos_unknown")
        BellevioVideoReward.failNextLoad = true
        BellevioVideoModule.setMainActivity(activity)
        BellevioVideoModule.init("cocos_media", 1)
        TestSupport.waitUntil { NativeCalls.calls().size == 2 }
        BellevioVideoModule.checkShowMovie()
        TestSupport.waitUntil { NativeCalls.calls().size == 3 }
        assertEquals(setOf(
                "AdfurikunInterstitialActivityBridge.onPrepareFailure(cocos_inter_fail, ${AdfurikunMovieError.MovieErrorType.NO_AD.ordinal})",
                "AdfurikunNativeAdActivityBridge.onNativeAdLoadError(cocos_unknown, ${AdfurikunMovieError.MovieErrorType.INVALID_APP_ID.ordinal})",
                "BellevioVideoModule.onVideoEnabled(false)"), NativeCalls.calls().toSet())
    }
}
