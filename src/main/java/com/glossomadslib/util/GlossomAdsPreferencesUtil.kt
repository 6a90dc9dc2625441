/*
 * SharedPreferences helpers that accept null: reading from null preferences returns defaultValue,
 * and writing to them does nothing.
 */
package com.glossomadslib.util

import android.content.SharedPreferences

object GlossomAdsPreferencesUtil {
    @JvmStatic
    fun getString(preferences: SharedPreferences?, key: String, defaultValue: String?): String? {
        return preferences?.getString(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun setString(preferences: SharedPreferences?, key: String, value: String?) {
        preferences?.edit()?.putString(key, value)?.apply()
    }
}
