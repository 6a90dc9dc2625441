package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONObject

/**
 * The ad configuration of one app id, as the ad server returns it (see the README for the format).
 */
class GetInfo(json: JSONObject) {
    val appId: String = json.optString("app_id")
    val sessionId: String = json.optString("session_id")
    /**
     * Missing fields read as empty strings, 0 or null rather than failing.
     */
    val adType: Int = json.optInt("ad_type")
    val adInfo: AdInfo? = json.optJSONObject("ad_info")?.let { AdInfo(it) }
    val trackingIdInfo: JSONObject? = json.optJSONObject("tracking_id_info")
    /**
     * Empty where the system sets no http.agent.
     */
    val mUserAgent: String = System.getProperty("http.agent") ?: ""
}
