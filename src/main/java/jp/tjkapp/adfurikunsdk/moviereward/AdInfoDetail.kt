package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

/**
 * One ad network of the configuration: its key, its weight per language, when it may start and
 * the parameters its worker gets.
 */
class AdInfoDetail(json: JSONObject) {
    val adNetworkKey: String = json.optString("ad_network_key")
    val startImpressionTime: Long = json.optLong("start_impression_time")
    /**
     * Keyed by language. A value that is not a number reads as 0 through optInt.
     */
    val weight: Map<String, Int> = json.optJSONObject("weight")?.let { weights ->
        weights.keys().asSequence().associateWith { weights.optInt(it) }
    } ?: emptyMap()
    /**
     * optString gives "" for a missing key; that becomes null here.
     */
    val userAdId: String? = json.optJSONObject("param")?.optString(Constants.PARAM_KEY_USER_AD_ID)?.takeIf { it.isNotEmpty() }

    /**
     * The network's param object as a Bundle: strings stay strings, arrays become string array
     * lists, except all_zones, which the AdColony worker reads as a string array.
     */
    val options: Bundle = Bundle().apply {
        val param = json.optJSONObject("param") ?: JSONObject()
        for (key in param.keys()) {
            val value = param.get(key)
            if (value is JSONArray) {
                val list = ArrayList<String>()
                for (i in 0 until value.length()) {
                    list.add(value.getString(i))
                }
                if (key == Constants.PARAM_KEY_ALL_ZONES) putStringArray(key, list.toTypedArray()) else putStringArrayList(key, list)
            } else {
                // Numbers, booleans and objects are stored as their text; 5 becomes "5".
                putString(key, value.toString())
            }
        }
    }
}
