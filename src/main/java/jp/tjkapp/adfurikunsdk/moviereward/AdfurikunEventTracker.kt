/*
 * Builds event JSON from the mediator's configuration and posts it on one background thread.
 * sendInfo and sendLoadError wrap their details as the event's ext and pass through sendEvent.
 * sendEvent drops the event unless the mediator has get-info with ad info, and adInfoEventMap
 * holds an entry for the type with is_valid 1 and a non-blank URL. sendDirect then queues the post
 * and at most one delayed retry.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream

/**
 * Sends events as JSON to the event URLs that the configuration gives, one at a time on a
 * background thread.
 */
internal object AdfurikunEventTracker {
    /**
     * One thread runs every task in submission order, so a retry's sleep delays all events queued
     * after it.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun runInBackground(task: () -> Unit) {
        executor.execute(task)
    }

    /**
     * org.json's put removes a key whose value is null, so null arguments, like sendEvent's
     * adNetworkKey and userAdId, leave their fields out.
     */
    fun createCommonInfo(appId: String?, adNetwork: String?, sessionId: String?, adNetworkKey: String?, userAdId: String?,
                         serverTime: Long, adKind: Int, eventType: String, userAgent: String?,
                         trackingIdInfo: JSONObject?): JSONObject {
        return JSONObject().apply {
            put("app_id", appId)
            put("adnetwork", adNetwork)
            put("session_id", sessionId)
            put("adnetwork_key", adNetworkKey)
            put("user_ad_id", userAdId)
            put("server_time", serverTime)
            put("ad_kind", adKind)
            put("event_type", eventType)
            put("user_agent", userAgent)
            put("platform", AdfurikunSdk.platformType)
            put("platform_version", AdfurikunSdk.platformVersion)
            put("sdk_version", Constants.ADFURIKUN_VERSION)
            put("tracking_id", trackingIdInfo)
            // Taken when the body is built on the caller's thread, not when the post happens.
            put("time", Util.getUNIXTime())
        }
    }

    /**
     * An information event of the mediator's app id, sent when its configuration has a valid
     * info URL.
     */
    fun sendInfo(mediator: BaseMediatorCommon?, informationType: String, information: JSONArray) {
        sendEvent(mediator, AdInfoEvent.EventType.INFO, JSONObject()
                .put("information_type", informationType)
                .put("information", information))
    }

    /**
     * A network's load failure, sent to the configuration's error URL.
     */
    fun sendLoadError(mediator: BaseMediatorCommon?, adNetworkKey: String, errorCode: Int, errorMessage: String?, isMovie: Boolean) {
        sendEvent(mediator, AdInfoEvent.EventType.ERROR, JSONObject()
                .put("adnetwork_key", adNetworkKey)
                .put("is_movie", isMovie)
                .put("error_code", errorCode)
                .put("error_message", errorMessage ?: ""))
    }

    private fun sendEvent(mediator: BaseMediatorCommon?, eventType: AdInfoEvent.EventType, ext: JSONObject) {
        // Each missing piece of configuration ends the call silently, with nothing queued.
        val getInfo = mediator?.mGetInfo ?: return
        val adInfo = getInfo.adInfo ?: return
        val event = adInfo.adInfoEventMap[eventType.key] ?: return
        // is_valid must be exactly 1; any other number turns the event type off.
        if (event.isValid() != 1 || event.url.isBlank()) {
            return
        }
        val body = createCommonInfo(getInfo.appId, adInfo.alternate, getInfo.sessionId, null, null, adInfo.serverTime,
                adInfo.bannerKind ?: getInfo.adType, eventType.key, getInfo.mUserAgent, getInfo.trackingIdInfo)
                .put("event", JSONObject().put("type", eventType.key).put("ext", ext))
        sendDirect(getInfo.appId, event.url, eventType.key, body.toString(), adInfo.eventBodyCompression, adInfo.resendInterval)
    }

    /**
     * Posts the body to the URL; a failed post is tried once more after resendInterval ms when
     * that is positive.
     */
    fun sendDirect(appId: String, eventUrl: String, eventType: String, eventBody: String, bodyCompression: Int,
                   resendInterval: Long) {
        runInBackground {
            // One retry at most and only for a positive interval: with resend_interval 3000, a
            // failed post sleeps 3 s on the tracker thread, posts again and ignores that result.
            if (!post(appId, eventUrl, eventType, eventBody, bodyCompression) && resendInterval > 0) {
                Thread.sleep(resendInterval)
                post(appId, eventUrl, eventType, eventBody, bodyCompression)
            }
        }
    }

    private fun post(appId: String, eventUrl: String, eventType: String, eventBody: String, bodyCompression: Int): Boolean {
        var conn: HttpURLConnection? = null
        return try {
            var body = eventBody.toByteArray(Charsets.UTF_8)
            conn = URL(eventUrl).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = AdfurikunAdDownloadManager.CONNECTION_TIMEOUT_SEC
            conn.readTimeout = AdfurikunAdDownloadManager.READ_TIMEOUT_SEC
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            if (bodyCompression == Constants.EVENT_BODY_GZIP) {
                // The GZIP stream is closed by use before toByteArray, so the gzip trailer is in
                // the bytes that get sent.
                body = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(body) } }.toByteArray()
                conn.setRequestProperty("Content-Encoding", "gzip")
            }
            conn.outputStream.use { it.write(body) }
            // Only a 2xx status counts as sent; any other status leads to the retry.
            val ok = conn.responseCode in 200..299
            LogUtil.detail(Constants.TAG, "event $eventType of $appId sent: ${conn.responseCode}")
            ok
        } catch (e: Exception) {
            LogUtil.debug_e(Constants.TAG, "event $eventType of $appId not sent: ${e.message}")
            false
        } finally {
            // Each attempt disconnects its own connection, whether it succeeded or threw.
            conn?.disconnect()
        }
    }
}
