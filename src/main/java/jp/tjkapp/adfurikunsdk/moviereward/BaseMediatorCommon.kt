package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The mediation of one app id: holds its configuration, fetched from the ad server whose URL the
 * app's manifest gives as the meta-data adfurikun_api_url.
 */
open class BaseMediatorCommon(val appId: String) {
    var mGetInfo: GetInfo? = null
        internal set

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

    internal open fun destroy() {
    }

    companion object {
        const val API_URL_META_NAME = "adfurikun_api_url"
    }
}
