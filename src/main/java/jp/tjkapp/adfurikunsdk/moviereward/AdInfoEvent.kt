package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONObject

/**
 * Where and whether one type of event is sent.
 */
class AdInfoEvent(json: JSONObject) {
    /**
     * key matches the keys of ad_info_event_map.
     */
    enum class EventType(val key: String) {
        INFO("info"),
        ERROR("error")
    }

    val url: String = json.optString("url")
    /**
     * Missing is_valid reads as 0, so that event type is not sent.
     */
    private val valid: Int = json.optInt("is_valid")

    /**
     * 1 when the event is to be sent.
     */
    fun isValid(): Int = valid
}
