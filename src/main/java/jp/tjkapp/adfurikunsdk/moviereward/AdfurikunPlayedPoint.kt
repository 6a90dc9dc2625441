/*
 * Records how long an ad stays in use and sends the result as an INFO event. setupPlayedPointInfo
 * enables recording only when the ad info has a positive played-point interval and a valid INFO
 * event URL. It then builds a parent JSON and common info, and adds a start_time entry. Later
 * start_time, background and foreground entries are appended to one shared information array. Each
 * append writes the whole event into the parent's event_body and saves it to preferences, so the
 * stored snapshot is always the latest. sendPlayedPoint sends that stored snapshot and then clears
 * the cache and all singleton state.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.glossomadslib.util.GlossomAdsPreferencesUtil
import java.util.Timer
import java.util.TimerTask
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object AdfurikunPlayedPoint {
    private var adNetworkKey = ""
    private var mediator: BaseMediatorCommon? = null
    /**
     * Set only by a successful setupPlayedPointInfo and cleared by resetPlayedPoint; every save,
     * timer start and lifecycle entry is skipped while it is false.
     */
    private var playedPointEnabled = false
    /**
     * Holds app_id, event_url, body_compression and resend_interval; its event_body string is
     * replaced on every save.
     */
    private var playedPointParent: JSONObject? = null
    private var commonInfo: JSONObject? = null
    /**
     * Entries build up in call order, so index 0 is always the start_time entry that
     * updateEventBody reads.
     */
    private var playedPointInfos: JSONArray? = null
    private var playedPointTimer: Timer? = null
    /**
     * Captured at setup; only background and foreground calls from this same activity are
     * recorded.
     */
    private var currentActivityName: String? = null

    /**
     * Starts at -1 and is raised by one on the timer thread at each interval tick.
     */
    private var playedPoints = -1

    /**
     * Returns an empty string when nothing is stored or reading fails, which sendPlayedPoint
     * treats as nothing to send.
     */
    private fun loadPlayedPointCache(): String {
        var playedPointCache = ""
        try {
            playedPointCache =
                    GlossomAdsPreferencesUtil.getString(AdfurikunSdk.filePreferences, "adf_played_point_cache", "") ?: ""
        } catch (e: Exception) {}

        return playedPointCache
    }

    /**
     * Clears memory and stops the timer but leaves the preference cache, so a later
     * sendPlayedPoint can still send the last snapshot.
     */
    fun resetPlayedPoint() {
        adNetworkKey = ""
        mediator = null
        playedPointEnabled = false
        playedPoints = -1
        playedPointParent = null
        commonInfo = null
        playedPointInfos = null
        currentActivityName = null
        stopPlayedPointTask()
    }

    fun savePlayedPointCache(info: String) {
        try {
            GlossomAdsPreferencesUtil
                    .setString(AdfurikunSdk.filePreferences, "adf_played_point_cache", info)
        } catch (e: Exception) {}

    }

    @Throws(JSONException::class)
    fun savePlayedPointInfo(playedPointInfoObject: JSONObject) {
        // Nothing happens before setup has filled playedPointParent and commonInfo; after
        // start_time and one background call, information holds two entries.
        if (playedPointEnabled) {
            playedPointParent?.let { playedPointParent ->

                commonInfo?.let { commonInfo ->

                    var eventObject = JSONObject()
                    eventObject.put("type", AdInfoEvent.EventType.INFO.key)
                    var extObject = JSONObject()
                    extObject.put("information_type", "played_point")
                    extObject.put("adnetwork_key", adNetworkKey)
                    playedPointInfos?.let { playedPointInfos ->
                        playedPointInfos.put(playedPointInfoObject)
                        extObject.put("information", playedPointInfos)
                    }
                    eventObject.put("ext", extObject)
                    // The event is replaced, not added, so commonInfo carries a single event whose
                    // array holds every entry so far.
                    commonInfo.put("event", eventObject)
                    playedPointParent.put("event_body", commonInfo.toString())
                    savePlayedPointCache(playedPointParent.toString())
                }
            }
        }
    }

    /**
     * Works only from the stored snapshot, not from memory; with isSetPlayedTime false the stored
     * body is sent unchanged.
     */
    fun sendPlayedPoint(isSetPlayedTime: Boolean = true) {
        try {
            var playedPointCache = loadPlayedPointCache()
            if (playedPointCache.isNotBlank()) {
                var playedPointCacheObject = JSONObject(playedPointCache)
                var adfAppId = playedPointCacheObject.optString("app_id", "")
                var eventUrl = playedPointCacheObject.optString("event_url", "")
                var eventBody = playedPointCacheObject.optString("event_body", "")
                eventBody = updateEventBody(eventBody, isSetPlayedTime)
                var bodyCompression = playedPointCacheObject.optInt("body_compression", 0)
                var resendInterval = playedPointCacheObject.optLong("resend_interval", 0)
                // If any of the three values is blank, nothing is sent, but the cache is still
                // cleared below.
                if (adfAppId.isNotBlank() && eventUrl.isNotBlank() && eventBody.isNotBlank()) {
                    AdfurikunEventTracker.sendDirect(adfAppId, eventUrl, AdInfoEvent.EventType.INFO.key, eventBody,
                            bodyCompression, resendInterval)
                }
            }
        } catch (e: Exception) {}

        // Runs even when parsing or sending failed, so each stored snapshot is attempted at most
        // once.
        savePlayedPointCache("")
        resetPlayedPoint()
    }

    /**
     * The timer stops before the entry is saved; a null currentActivityName means the call is
     * ignored.
     */
    fun setBackground(activityName: String?) {
        currentActivityName?.let {
            if (it == activityName && playedPointEnabled) {
                stopPlayedPointTask()
                savePlayedPointInfo(JSONObject().put("key", "background").put("value", Util.getUNIXTime().toString()))
            }
        }
    }

    fun setForeground(activityName: String?) {
        currentActivityName?.let {
            if (it == activityName && playedPointEnabled) {
                startPlayedPointTask()
                savePlayedPointInfo(JSONObject().put("key", "foreground").put("value", Util.getUNIXTime().toString()))
            }
        }
    }

    /**
     * If the interval, URL or isValid() check fails, the method changes nothing and any earlier
     * state stays as it was.
     */
    fun setupPlayedPointInfo(appId: String, adNetworkKey: String, mediator: BaseMediatorCommon?) {
        var playedPointInterval = mediator?.mGetInfo?.adInfo?.playedPointInterval ?: 0L
        val adInfoEvent = mediator?.mGetInfo?.adInfo?.adInfoEventMap?.get(AdInfoEvent.EventType.INFO.key)
        var url = ""
        var isValid = 0
        adInfoEvent?.also {
            isValid = it.isValid()
            url = it.url
        }
        if (playedPointInterval > 0 && url.isNotBlank() && isValid == 1) {
            playedPointEnabled = true
            var playedPointParent = JSONObject()
            playedPointParent.put("app_id", appId)
            playedPointParent.put("event_url", url)
            playedPointParent.put("body_compression", mediator?.mGetInfo?.adInfo?.eventBodyCompression ?: 0)
            playedPointParent.put("resend_interval", mediator?.mGetInfo?.adInfo?.resendInterval ?: 0L)
            this.playedPointParent = playedPointParent

            mediator?.mGetInfo?.also { info ->

                info.adInfo?.also { adInfo ->

                    this.mediator = mediator
                    this.adNetworkKey = adNetworkKey
                    currentActivityName = AdfurikunSdk.currentActivityName
                    var adNetwork = adInfo.alternate
                    var sessionId = info.sessionId
                    var serverTime = adInfo.serverTime
                    commonInfo = AdfurikunEventTracker.createCommonInfo(info.appId, adNetwork, sessionId, null, null,
                            serverTime, info.adInfo?.bannerKind ?: info.adType, AdInfoEvent.EventType.INFO.key,
                            info.mUserAgent, info.trackingIdInfo)
                    // A fresh array keeps entries from an earlier session out of this one; it must
                    // exist before the start_time save, which appends only to a non-null array.
                    playedPointInfos = JSONArray()
                    savePlayedPointInfo(JSONObject().put("key", "start_time").put("value", (Util.getUNIXTime().toString())))
                    startPlayedPointTask()
                }
            }
        }
    }

    /**
     * The same interval is used as both the first delay and the period, in the Timer's
     * milliseconds; a new Timer is made only when none exists.
     */
    fun startPlayedPointTask() {
        try {
            val playedPointInterval = mediator?.mGetInfo?.adInfo?.playedPointInterval ?: 0L
            if (playedPointInterval > 0 && playedPointEnabled) {
                if (playedPointTimer == null) {
                    playedPointTimer = Timer()
                }
                playedPointTimer?.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        playedPoints++
                    }
                }, playedPointInterval, playedPointInterval)

            }
        } catch (e: Exception) {}
    }

    fun stopPlayedPointTask() {
        try {
            playedPointTimer?.cancel()
            // A cancelled Timer cannot schedule again, so clearing it lets the next start create a
            // new one.
            playedPointTimer = null
        } catch (e: Exception) {}
    }

    /**
     * Appends a closing foreground entry holding the time since start_time, e.g. start_time "1000"
     * and now 1060 give "60".
     */
    private fun updateEventBody(eventBody: String, isSetPlayedTime: Boolean): String {
        var body = eventBody
        if (!isSetPlayedTime) {
            return body
        }

        try {
            var eventBodyObject = JSONObject(body)
            eventBodyObject.optJSONObject("event")?.let { eventObject ->

                eventObject.optJSONObject("ext")?.let { extObject ->

                    extObject.optJSONArray("information")?.let { infoArray ->

                        if (infoArray.length() > 0) {
                            val currentTime = Util.getUNIXTime()
                            // If entry 0 is missing, the start equals now and the value is "0";
                            // optInt also reads a numeric string.
                            var startTime: Int = currentTime
                            infoArray.optJSONObject(0)?.let {
                                startTime = it.optInt("value")
                            }
                            // 起点時間( information -> key:start_time )からの相対時間で返却する
                            infoArray.put(JSONObject().put("key", "foreground")
                                    .put("value", (currentTime - startTime).toString()))
                            body = eventBodyObject.toString()
                        }
                    }
                }
            }
        } catch (e: Exception) {}

        // A body that is not valid JSON or lacks event.ext.information comes back unchanged.
        return body
    }
}
