/*
 * Parses the ad configuration JSON into read-only fields. Missing keys take the optX defaults
 * (empty string, 0), except event level and body compression, which fall back to Constants. Nested
 * objects become AdInfoEvent per event type and AdInfoDetail per network.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONObject

class AdInfo(json: JSONObject) {
    val alternate: String = json.optString("alternate")
    val serverTime: Long = json.optLong("server_time")
    /**
     * Null when absent, so the event tracker falls back to the mediator's ad type for ad_kind.
     */
    val bannerKind: Int? = if (json.has("banner_kind")) json.optInt("banner_kind") else null
    val eventLevel: Int = json.optInt("event_level", Constants.EVENT_LEVEL_LOW)
    val eventBodyCompression: Int = json.optInt("event_body_compression", Constants.EVENT_BODY_UNCOMPRESSED)
    val resendInterval: Long = json.optLong("resend_interval")
    val playedPointInterval: Long = json.optLong("played_point_interval")
    val adInfoEventMap: Map<String, AdInfoEvent> = json.optJSONObject("ad_info_event_map")?.let { events ->
        events.keys().asSequence().associateWith { AdInfoEvent(events.getJSONObject(it)) }
    } ?: emptyMap()
    val adInfoDetailArray: ArrayList<AdInfoDetail> = ArrayList<AdInfoDetail>().apply {
        val details = json.optJSONArray("ad_info_detail_array")
        // A missing array gives zero iterations, so the !! below is reached only when details is
        // non-null.
        for (i in 0 until (details?.length() ?: 0)) {
            add(AdInfoDetail(details!!.getJSONObject(i)))
        }
    }
}
