/*
 * Thin wrappers over android.util.Log for debug and error lines; detail() writes only when an app
 * context is set and the build config's detail check passes for it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.util.Log

internal class LogUtil {
    companion object {
        @JvmStatic
        fun debug(tag: String, message: String) {
            Log.d(tag, message)
        }

        /**
         * Written only when the app's manifest asks for detailed logs.
         */
        @JvmStatic
        fun detail(tag: String, message: String) {
            // Until the SDK has an app context, detail lines are dropped.
            val context = AdfurikunSdk.appContext ?: return
            if (AdrurikunBuildConfig.isDetailLog(context)) {
                Log.d(tag, message)
            }
        }

        @JvmStatic
        fun debug_e(tag: String, message: String) {
            Log.e(tag, message)
        }

        @JvmStatic
        fun debug_e(tag: String, message: String, throwable: Throwable) {
            Log.e(tag, message, throwable)
        }
    }
}
