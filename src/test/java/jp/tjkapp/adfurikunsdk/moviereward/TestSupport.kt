package jp.tjkapp.adfurikunsdk.moviereward

import adserver.AdServer
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The host's part for the tests and examples: the ad-server stand-in serving a folder
 * (src/test/resources/adserver unless given), named to the app as its adfurikun_api_url, and an
 * activity in front.
 */
object TestSupport {
    fun startServer(folder: File = File(javaClass.getResource("/adserver")!!.toURI())): AdServer {
        val server = AdServer(folder)
        val context = RuntimeEnvironment.getApplication()
        // The app reads its meta-data from the package info, so adfurikun_api_url is written into
        // Robolectric's mutable copy, keeping any meta-data already there.
        val appInfo = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!
        appInfo.metaData = (appInfo.metaData ?: Bundle()).apply { putString("adfurikun_api_url", server.apiUrl()) }
        return server
    }

    fun startActivity(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The SDK is initialised with the activity, only after that activity has been set up.
        AdfurikunSdk.init(activity)
        return activity
    }

    /**
     * Runs the main looper until the condition holds, as the app would while background threads
     * answer; fails after ten seconds.
     */
    fun waitUntil(condition: () -> Boolean) {
        // The ten-second deadline is wall time. Each round advances the looper 100 ms and sleeps
        // 10 ms of real time so background threads can answer.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }
}

/**
 * A test with the ad-server stand-in running and an activity in front; what the listeners hear
 * goes into heard.
 */
abstract class HostTest {
    protected lateinit var server: AdServer
    protected lateinit var activity: Activity
    /**
     * JUnit makes a new instance per test, so heard starts empty each time.
     */
    protected val heard = ArrayList<String>()

    @Before
    fun startHost() {
        server = TestSupport.startServer()
        activity = TestSupport.startActivity()
    }

    @After
    fun stopHost() {
        server.close()
    }
}
