package cocos

import android.os.Looper
import android.widget.FrameLayout
import com.bellevio.BellevioModule.BellevioVideoModule
import jp.tjkapp.adfurikun.interstitial.cocos2dx.AdfurikunInterstitialActivityBridge
import jp.tjkapp.adfurikun.nativead.cocos2dx.AdfurikunNativeAdActivityBridge
import jp.tjkapp.adfurikunsdk.moviereward.TestSupport
import org.cocos2dx.lib.Cocos2dxActivity
import org.cocos2dx.lib.NativeCalls
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * A Cocos2d-x game's part: with its native side loaded, it drives the interstitial and native ad
 * bridges and the Bellevio module from its Cocos2dxActivity on a 320x480 px screen, against the
 * ad server serving examples/cocos/adserver, then prints what its native side heard.
 *
 * Run: mvn -B -q test -Dtest=CocosHostExample
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
class CocosHostExample {
    private val inter = "game_inter"
    private val nativeAd = "game_native"

    /**
     * Polls until the native side has recorded this exact text, app id included, so each string
     * must match the bridge's callback text character for character.
     */
    private fun waitForCall(call: String) = TestSupport.waitUntil { NativeCalls.calls().contains(call) }

    @Test
    fun game() {
        // The game's native side (a copy: a native library binds to one class loader).
        val library = File.createTempFile("cocosgame", ".so").apply { deleteOnExit() }
        File(System.getProperty("native.lib.path")).copyTo(library, overwrite = true)
        // System.load takes an absolute path.
        System.load(library.absolutePath)

        val server = TestSupport.startServer(File("examples/cocos/adserver"))
        // setup() takes the activity through create, start and resume, so the bridges get an
        // activity that is already on screen.
        val activity = Robolectric.buildActivity(Cocos2dxActivity::class.java).setup().get()

        // Interstitial: initialise, load, check, play.
        AdfurikunInterstitialActivityBridge(activity)
        AdfurikunInterstitialActivityBridge.initializeWithAppID(inter)
        AdfurikunInterstitialActivityBridge.load(inter)
        // isPrepared is read only after onPrepareSuccess has been heard, so the printed value does
        // not race the load.
        waitForCall("AdfurikunInterstitialActivityBridge.onPrepareSuccess($inter, true)")
        println("interstitial prepared: " + AdfurikunInterstitialActivityBridge.isPrepared(inter))
        AdfurikunInterstitialActivityBridge.play(inter)
        waitForCall("AdfurikunInterstitialActivityBridge.onAdClose($inter)")

        // Native ad: initialise, load, place (design space 960x640), show.
        AdfurikunNativeAdActivityBridge(activity)
        AdfurikunNativeAdActivityBridge.initializeWithAppID(nativeAd)
        AdfurikunNativeAdActivityBridge.load(nativeAd)
        waitForCall("AdfurikunNativeAdActivityBridge.onNativeAdLoadFinish($nativeAd)")
        // Arguments: design width and height, ad width and height in design units, then gravity
        // ordinals. Reordering the gravity enums changes what is sent.
        AdfurikunNativeAdActivityBridge.setFrameGravity(nativeAd, 960f, 640f, 480f, 160f,
                AdfurikunNativeAdActivityBridge.HorizontalGravity.CENTER.ordinal,
                AdfurikunNativeAdActivityBridge.VerticalGravity.BOTTOM.ordinal)
        println("native ad frame, 480x160 at the bottom centre: " + frame())
        // Design space 960x640, origin (240, 640), size 480x160, with y counted from the bottom as
        // the print says.
        AdfurikunNativeAdActivityBridge.setConvertFrame(nativeAd, 960f, 640f, 240f, 640f, 480f, 160f)
        println("native ad frame, 480x160 from (240, 640), y counted from the bottom: " + frame())
        AdfurikunNativeAdActivityBridge.showAd(nativeAd)
        waitForCall("AdfurikunNativeAdActivityBridge.onNativeAdPlayStart($nativeAd)")

        // Bellevio rewarded video: init, check, show.
        BellevioVideoModule.setMainActivity(activity)
        BellevioVideoModule.init("game-media", 1)
        // Runs the work that init posted to the main looper before checkShowMovie asks for a
        // video.
        shadowOf(Looper.getMainLooper()).idle()
        BellevioVideoModule.checkShowMovie()
        waitForCall("BellevioVideoModule.onVideoEnabled(true)")
        BellevioVideoModule.showMovie()
        waitForCall("BellevioVideoModule.onVideoCompletedSuccess()")

        println("The native side heard:")
        NativeCalls.calls().forEach { println("  $it") }
        server.close()
    }

    // The native ad's place on the screen in pixels: x, y, width x height.
    private fun frame(): String {
        // The position comes from mFrameLayout's margins and the size from its first child, which
        // is taken to be the ad view.
        val layout = AdfurikunNativeAdActivityBridge.mFrameLayout
        val margins = layout.layoutParams as FrameLayout.LayoutParams
        val ad = layout.getChildAt(0).layoutParams
        return "${margins.leftMargin}, ${margins.topMargin}, ${ad.width}x${ad.height}"
    }
}
