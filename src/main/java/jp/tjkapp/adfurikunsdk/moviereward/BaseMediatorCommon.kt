package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The mediation of one app id for one kind of ad: holds its configuration, fetched from the ad
 * server whose URL the app's manifest gives as the meta-data adfurikun_api_url, and one worker
 * per configured network, in weight order. The workers' notifications reach the public class
 * through its Events, on the main thread.
 */
open class BaseMediatorCommon internal constructor(
        val appId: String,
        private val adKind: Int = Constants.MOVIE_TYPE_UNKNOWN,
        private val activity: Activity? = null,
        private val events: Events? = null
) {
    internal interface Events {
        fun onLoadSuccess(worker: AdNetworkWorkerCommon, info: AdfurikunNativeAdInfo?)
        fun onLoadFailure(error: AdfurikunMovieError)
        fun onStart(worker: AdNetworkWorkerCommon)
        fun onFinish(worker: AdNetworkWorkerCommon, isVideoAd: Boolean)
        fun onFailed(worker: AdNetworkWorkerCommon, error: AdfurikunMovieError)
        fun onClose(worker: AdNetworkWorkerCommon)
        fun onClick(worker: AdNetworkWorkerCommon)
    }

    var mGetInfo: GetInfo? = null
        internal set

    private val workers = ArrayList<AdNetworkWorkerCommon>()
    private val failures = LinkedHashMap<AdNetworkWorkerCommon, AdNetworkError>()
    private var loading = false
    private var fetched = false
    private val handler = Handler(Looper.getMainLooper())
    private val loadTimeout = Runnable { if (loading) failLoad() }

    /**
     * The worker whose ad was loaded last, the one a view-type ad shows.
     */
    internal var loadedWorker: AdNetworkWorkerCommon? = null
        private set

    /**
     * Loads an ad: at once when a worker holds one already; otherwise every worker preloads and
     * the first fill wins. The load fails when every worker has failed, or when none has filled
     * within Constants.DEFAULT_RETURN_DURING_LOADING_TIME.
     */
    internal fun load() {
        if (loading) {
            return
        }
        workers.firstOrNull { it.isPrepared() }?.let {
            loadSucceeded(it, (it as? NativeAdWorker)?.loadedAdInfo)
            return
        }
        loading = true
        failures.clear()
        if (fetched) {
            preloadWorkers()
            return
        }
        fetchGetInfo { getInfo, error ->
            if (getInfo == null) {
                loading = false
                events?.onLoadFailure(error ?: AdfurikunMovieError())
            } else {
                fetched = true
                createWorkers(getInfo)
                preloadWorkers()
            }
        }
    }

    private fun createWorkers(getInfo: GetInfo) {
        val details = Util.convertSameAdNetworkWeight(getInfo.adInfo?.adInfoDetailArray ?: arrayListOf())
        for (detail in details) {
            val worker = createWorker(detail.adNetworkKey) ?: continue
            workers.add(worker)
            if (!worker.init(this, activity, detail.options, detail.userAdId, adKind)) {
                workers.remove(worker)
            }
        }
    }

    private fun createWorker(adNetworkKey: String): AdNetworkWorkerCommon? {
        val nend = adNetworkKey in arrayOf(Constants.NEND_KEY, Constants.NEND_KEY2, Constants.NEND_KEY3, Constants.NEND_KEY4)
        return when (adKind) {
            Constants.MOVIE_REWARD_TYPE, Constants.MOVIE_INTER_TYPE -> when {
                nend -> AdNetworkWorker_Nend(adNetworkKey)
                adNetworkKey == Constants.MOPUB_KEY -> AdNetworkWorker_6020()
                adNetworkKey == Constants.OWN_COMPANY_ADS_KEY -> AdNetworkWorker_9998()
                else -> null
            }
            Constants.MOVIE_NATIVE_TYPE -> when {
                nend -> NativeAdWorker_Nend(adNetworkKey)
                adNetworkKey == Constants.MOPUB_KEY -> NativeAdWorker_6020()
                adNetworkKey == Constants.OWN_COMPANY_ADS_KEY -> NativeAdWorker_9998()
                adNetworkKey == Constants.FIVE_CUSTOM_KEY -> LightAdWorker_6018()
                else -> null
            }
            Constants.BANNER_NEW_TYPE -> when {
                nend -> BannerWorker_Nend(adNetworkKey)
                adNetworkKey == Constants.ADCOLONY_KEY -> BannerWorker_6002()
                adNetworkKey == Constants.VUNGLE_KEY -> BannerWorker_6006()
                adNetworkKey == Constants.MOPUB_KEY -> BannerWorker_6020()
                else -> null
            }
            Constants.BANNER_RECTANGLE_NEW_TYPE -> when {
                nend -> BannerWorker_Nend(adNetworkKey)
                adNetworkKey == Constants.ADCOLONY_KEY -> BannerWorker_6002()
                adNetworkKey == Constants.VUNGLE_KEY -> RectangleWorker_6006()
                adNetworkKey == Constants.MOPUB_KEY -> RectangleWorker_6020()
                adNetworkKey == Constants.FIVE_CUSTOM_KEY -> LightAdWorker_6018()
                else -> null
            }
            else -> null
        }
    }

    private fun preloadWorkers() {
        if (workers.isEmpty()) {
            failLoad()
            return
        }
        handler.postDelayed(loadTimeout, Constants.DEFAULT_RETURN_DURING_LOADING_TIME)
        workers.toList().forEach { if (!failures.containsKey(it)) it.preload() }
    }

    private fun loadSucceeded(worker: AdNetworkWorkerCommon, info: AdfurikunNativeAdInfo?) {
        loading = false
        handler.removeCallbacks(loadTimeout)
        loadedWorker = worker
        events?.onLoadSuccess(worker, info)
    }

    private fun failLoad() {
        loading = false
        handler.removeCallbacks(loadTimeout)
        events?.onLoadFailure(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD, failures.values.toList()))
    }

    internal fun isPrepared(): Boolean = workers.any { it.isPrepared() }

    /**
     * Plays the first prepared worker in weight order; false when none is prepared.
     */
    internal fun play(beforePlay: (AdNetworkWorkerCommon) -> Unit = {}): Boolean {
        val worker = workers.firstOrNull { it.isPrepared() } ?: return false
        loadedWorker = worker
        beforePlay(worker)
        worker.play()
        return true
    }

    internal fun pause() {
        workers.forEach { it.pause() }
    }

    internal fun resume() {
        workers.forEach { it.resume() }
    }

    internal open fun destroy() {
        loading = false
        handler.removeCallbacks(loadTimeout)
        workers.forEach { it.destroy() }
        workers.clear()
        loadedWorker = null
    }

    private fun onMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else AdfurikunSdk.runOnMainThread(Runnable { block() })
    }

    /** Told in a later main-looper task, so that the worker's own callback has run to its end first. */
    internal fun onWorkerPrepared(worker: AdNetworkWorkerCommon, info: AdfurikunNativeAdInfo?) {
        handler.post {
            if (loading) {
                loadSucceeded(worker, info)
            }
        }
    }

    internal fun onWorkerLoadFail(worker: AdNetworkWorkerCommon, error: AdNetworkError) = onMainThread {
        failures[worker] = error
        if (loading && workers.all { failures.containsKey(it) }) {
            failLoad()
        }
    }

    internal fun onWorkerStart(worker: AdNetworkWorkerCommon) = onMainThread {
        if (worker is AdNetworkWorker) {
            AdfurikunPlayedPoint.setupPlayedPointInfo(appId, worker.getAdNetworkKey(), this)
        }
        events?.onStart(worker)
    }

    internal fun onWorkerFinish(worker: AdNetworkWorkerCommon, isVideoAd: Boolean) = onMainThread {
        events?.onFinish(worker, isVideoAd)
    }

    internal fun onWorkerFailed(worker: AdNetworkWorkerCommon, error: AdfurikunMovieError) = onMainThread {
        events?.onFailed(worker, error)
    }

    internal fun onWorkerClose(worker: AdNetworkWorkerCommon) = onMainThread {
        events?.onClose(worker)
        if (worker is AdNetworkWorker) {
            AdfurikunPlayedPoint.sendPlayedPoint()
        }
    }

    internal fun onWorkerClick(worker: AdNetworkWorkerCommon) = onMainThread {
        events?.onClick(worker)
    }

    /**
     * Fetches the configuration on a background thread and hands the result, or the error, to
     * the callback on the main thread.
     */
    internal fun fetchGetInfo(callback: (GetInfo?, AdfurikunMovieError?) -> Unit) {
        Thread {
            var getInfo: GetInfo? = null
            val errorType = if (!AdfurikunSdk.isConnected()) {
                AdfurikunMovieError.MovieErrorType.NO_NETWORK
            } else {
                try {
                    getInfo = requestGetInfo()
                    if (getInfo == null) AdfurikunMovieError.MovieErrorType.INVALID_APP_ID else null
                } catch (e: Exception) {
                    LogUtil.debug_e(Constants.TAG, "getInfo of $appId failed: ${e.message}")
                    AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE
                }
            }
            AdfurikunSdk.runOnMainThread(Runnable {
                getInfo?.let { mGetInfo = it }
                callback(getInfo, errorType?.let { AdfurikunMovieError(it) })
            })
        }.start()
    }

    /**
     * Null when the server does not know the app id.
     */
    private fun requestGetInfo(): GetInfo? {
        val context = AdfurikunSdk.appContext ?: throw IllegalStateException("no context")
        val apiUrl = Util.getBundle(context)?.getString(API_URL_META_NAME)
        if (apiUrl.isNullOrBlank()) {
            throw IllegalStateException("$API_URL_META_NAME is not set")
        }
        val conn = URL(apiUrl + "?app_id=" + URLEncoder.encode(appId, Constants.ENCODE_CHARSET)).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = AdfurikunAdDownloadManager.CONNECTION_TIMEOUT_SEC
            conn.readTimeout = AdfurikunAdDownloadManager.READ_TIMEOUT_SEC
            return when (conn.responseCode) {
                HttpURLConnection.HTTP_OK -> GetInfo(JSONObject(conn.inputStream.bufferedReader().use { it.readText() }))
                HttpURLConnection.HTTP_NOT_FOUND -> null
                else -> throw IllegalStateException("HTTP " + conn.responseCode)
            }
        } finally {
            conn.disconnect()
        }
    }

    companion object {
        const val API_URL_META_NAME = "adfurikun_api_url"
    }
}
