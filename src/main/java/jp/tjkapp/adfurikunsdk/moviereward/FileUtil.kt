/*
 * Keeps small pieces of ad state in shared preferences and reports free storage. Own ads' plays
 * are counted per user_ad_id in the SDK's file preferences, next to the set of ids counted and the
 * day of the last impression. Incrementing compares that day with today first and clears every
 * count when they differ.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class FileUtil {
    enum class AdnwState {
        INITIALIZING,
        NOTHING
    }

    companion object {
        /**
         * Free bytes where the app's own files, the ad cache among them, live.
         */
        @JvmStatic
        val dataFreeSpace: Long
            get() = AdfurikunSdk.appContext?.filesDir?.usableSpace ?: 0L

        /**
         * Each network gets its own key: the state key, an underscore and the network key. A null
         * context writes nothing, and apply() writes in the background.
         */
        @JvmStatic
        fun saveAdnwState(context: Context?, adNetworkKey: String, state: AdnwState) {
            context?.getSharedPreferences(Constants.PREF_FILE, Context.MODE_PRIVATE)?.edit()
                    ?.putString(Constants.PREF_KEY_ADNW_STATE + "_" + adNetworkKey, state.name)?.apply()
        }

        /**
         * The own ads' play count of the day is kept per user_ad_id, together with the day of the
         * last impression (yyyyMMdd). A new day clears every count.
         */
        @JvmStatic
        fun getInHouseAdLastImpDate(): String {
            return AdfurikunSdk.filePreferences?.getString(Constants.PREF_KEY_INHOUSE_AD_LAST_IMP_DATE, "") ?: ""
        }

        @JvmStatic
        fun removeInHouseAdLastImpDate() {
            val preferences = AdfurikunSdk.filePreferences ?: return
            val editor = preferences.edit().remove(Constants.PREF_KEY_INHOUSE_AD_LAST_IMP_DATE)
            // Counts are found only through the id set, so each counted id must also be added to
            // that set, as the increment does.
            preferences.getStringSet(Constants.PREF_KEY_INHOUSE_AD_USER_AD_ID_SET, null)?.forEach {
                editor.remove(frequencyKey(it))
            }
            // commit() writes at once, so an increment that follows reads the cleared state.
            editor.remove(Constants.PREF_KEY_INHOUSE_AD_USER_AD_ID_SET).commit()
        }

        @JvmStatic
        fun getInHouseAdFrequency(userAdId: String?): Int {
            return AdfurikunSdk.filePreferences?.getInt(frequencyKey(userAdId), 0) ?: 0
        }

        @JvmStatic
        fun incrementInHouseAdFrequency(userAdId: String?) {
            val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
            if (today != getInHouseAdLastImpDate()) {
                removeInHouseAdLastImpDate()
            }
            val preferences = AdfurikunSdk.filePreferences ?: return
            // Copied because the set returned by getStringSet must not be changed in place; the
            // copy is what gets stored.
            val userAdIds = HashSet(preferences.getStringSet(Constants.PREF_KEY_INHOUSE_AD_USER_AD_ID_SET, null) ?: emptySet())
            userAdIds.add(userAdId ?: "")
            // The count is read after any clear above, so the first impression on a new day stores
            // 0 + 1 = 1.
            preferences.edit()
                    .putString(Constants.PREF_KEY_INHOUSE_AD_LAST_IMP_DATE, today)
                    .putStringSet(Constants.PREF_KEY_INHOUSE_AD_USER_AD_ID_SET, userAdIds)
                    .putInt(frequencyKey(userAdId), getInHouseAdFrequency(userAdId) + 1)
                    .commit()
        }

        /**
         * A null id and an empty id share one key.
         */
        private fun frequencyKey(userAdId: String?) = Constants.PREF_KEY_INHOUSE_AD_FREQUENCY + "_" + (userAdId ?: "")
    }
}
