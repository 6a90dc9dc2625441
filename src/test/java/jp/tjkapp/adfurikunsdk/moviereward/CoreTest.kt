/*
 * Exercises the SDK's core pieces against a local ad server: the ad download cache, the offline
 * path, and sending a played-point event cached by an earlier run. It also covers fetching and
 * parsing an app's configuration with its error cases, and the weight ordering of networks. A
 * server is started before each test and closed after it, and asynchronous results are awaited by
 * polling through TestSupport.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import adserver.AdServer
import android.content.Context
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private lateinit var server: AdServer

    @Before
    fun setUp() {
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() {
        server.close()
    }

    /**
     * Registers the listener before starting the download, then returns the response once
     * onDownloadFinish has stored it.
     */
    private fun download(manager: AdfurikunAdDownloadManager, url: String): AdfurikunAdDownloadManager.Response {
        var result: AdfurikunAdDownloadManager.Response? = null
        manager.init(object : AdfurikunAdDownloadManager.Listener {
            override fun onDownloadFinish(response: AdfurikunAdDownloadManager.Response) {
                result = response
            }
        })
        manager.startDownload(url)
        TestSupport.waitUntil { result != null }
        return result!!
    }

    @Test
    fun imageIsDownloadedIntoTheCacheAndFoundThereTheSecondTime() {
        TestSupport.startActivity()
        val url = server.baseUrl() + "/files/reward1.png"
        val manager = AdfurikunAdDownloadManager()
        val response = download(manager, url)
        assertTrue(response.isSuccess)
        assertEquals(url, response.contentsUrl)
        assertEquals(1, manager.prepareAdList.size)
        assertTrue(manager.prepareAdList[0].length() > 0)

        val second = AdfurikunAdDownloadManager()
        // A new manager finds the cached file without downloading and points at the same file; a
        // URL never downloaded finds nothing.
        assertTrue(second.setupValidAdCache(url))
        assertEquals(manager.prepareAdList[0], second.prepareAdList[0])
        assertFalse(second.setupValidAdCache(server.baseUrl() + "/files/missing.png"))
    }

    @Test
    fun downloadOfflineGivesTheOfflineMessage() {
        TestSupport.startActivity()
        val context = RuntimeEnvironment.getApplication()
        // Removing the active network is all that differs from the first test; the server is still
        // running.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val response = download(AdfurikunAdDownloadManager(), server.baseUrl() + "/files/reward1.png")
        assertFalse(response.isSuccess)
        assertEquals(AdfurikunAdDownloadManager.NETWORK_OFFLINE, response.errorMessage)
    }

    @Test
    fun playedPointCachedByAnEarlierRunIsSentAtTheNextStartAndCleared() {
        // The cache entry holds the app id, the event URL, the body text and the gzip flag.
        val body = JSONObject().put("app_id", "app_reward")
                .put("event", JSONObject().put("type", "info").put("ext", JSONObject().put("information_type", "played_point")))
        val cache = JSONObject().put("app_id", "app_reward").put("event_url", server.baseUrl() + "/event/info")
                .put("event_body", body.toString()).put("body_compression", Constants.EVENT_BODY_GZIP)
        val preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.PREF_FILE, Context.MODE_PRIVATE)
        // commit() puts the entry on disk before the SDK starts and reads it.
        preferences.edit().putString(Constants.PREF_KEY_ADF_PLAYED_POINT_CACHE, cache.toString()).commit()

        TestSupport.startActivity()
        TestSupport.waitUntil { server.events().isNotEmpty() }
        // The server records the path and the body, so this checks that the body arrives as it was
        // cached.
        assertEquals("/event/info $body", server.events()[0])
        // After sending, the entry is overwritten with an empty string rather than removed.
        assertEquals("", preferences.getString(Constants.PREF_KEY_ADF_PLAYED_POINT_CACHE, null))
    }

    private fun fetch(appId: String): Pair<GetInfo?, AdfurikunMovieError?> {
        var result: Pair<GetInfo?, AdfurikunMovieError?>? = null
        // The callback gives the parsed info and an error; the tests read one or the other.
        BaseMediatorCommon(appId).fetchGetInfo { info, error -> result = Pair(info, error) }
        TestSupport.waitUntil { result != null }
        return result!!
    }

    @Test
    fun configurationIsFetchedAndParsedForAnAppId() {
        TestSupport.startActivity()
        val (info, error) = fetch("app_core")
        assertNull(error)
        val adInfo = info!!.adInfo!!
        assertEquals("app_core", info.appId)
        assertEquals(1, adInfo.eventLevel)
        // Events are looked up by their type, here info, and report their validity as an int.
        assertEquals(server.baseUrl() + "/event/info", adInfo.adInfoEventMap["info"]!!.url)
        assertEquals(1, adInfo.adInfoEventMap["info"]!!.isValid())
        val detail = adInfo.adInfoDetailArray[0]
        assertEquals("6002", detail.adNetworkKey)
        assertEquals(30, detail.weight["ja"])
        assertEquals("zone1", detail.options.getString("zone_id"))
        // The zone list is kept as a string array under Constants.PARAM_KEY_ALL_ZONES, beside the
        // single zone_id.
        assertEquals(listOf("zone1", "zone2"), detail.options.getStringArray(Constants.PARAM_KEY_ALL_ZONES)!!.toList())
        // Per-language lists of file URLs live in the options under the language code.
        assertEquals(arrayListOf(server.baseUrl() + "/files/reward1.png"), adInfo.adInfoDetailArray[1].options.getStringArrayList("en"))
        assertEquals("ad1", adInfo.adInfoDetailArray[1].userAdId)
    }

    @Test
    fun configurationErrorsMapToTheirErrorTypes() {
        TestSupport.startActivity()
        assertEquals(AdfurikunMovieError.MovieErrorType.INVALID_APP_ID, fetch("unknown_app").second!!.getErrorType())
        // With the server closed, the request fails with API_REQUEST_FAILURE.
        server.close()
        assertEquals(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE, fetch("app_core").second!!.getErrorType())
        val context = RuntimeEnvironment.getApplication()
        // The server is still closed, yet NO_NETWORK is reported, so the missing network wins over
        // the failing request.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(AdfurikunMovieError.MovieErrorType.NO_NETWORK, fetch("app_core").second!!.getErrorType())
    }

    /**
     * ja and en get the same weight, so the order does not depend on the device language.
     */
    private fun detail(key: String, ja: Int, start: Long) = AdInfoDetail(JSONObject()
            .put("ad_network_key", key).put("start_impression_time", start).put("weight", JSONObject().put("ja", ja).put("en", ja)))

    @Test
    fun networksAreOrderedByWeightThenByStartTime() {
        // b (30) comes first, then d (20), then the two 10s by start time, c (1) before a (5):
        // ties go to the earlier start.
        val ordered = Util.convertSameAdNetworkWeight(arrayListOf(
                detail("a", 10, 5), detail("b", 30, 9), detail("c", 10, 1), detail("d", 20, 0)))
        assertEquals(listOf("b", "d", "c", "a"), ordered.map { it.adNetworkKey })
    }
}
