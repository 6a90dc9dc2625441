/*
 * Reads the adfurikun_test and adfurikun_detail_log flags from manifest metadata once each, caches
 * them, and keeps serverType as a shared mutable setting.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context

/**
 * Adfurikun用
 * マニフェストのメタデータからテストモード・詳細ログの設定を読み込む
 */
internal class AdrurikunBuildConfig {
    companion object {
        private var debugModeCache: Boolean? = null
        private var detailLogCache: Boolean? = null

        /**
         * テストモードの場合か True が返ってくる
         */
        fun isDebugMode(context: Context): Boolean {
            if (debugModeCache == null) {
                // A null bundle leaves the cache null, so the lookup runs again on the next call
                // and false is returned for now.
                debugModeCache = Util.getBundle(context)?.getBoolean("adfurikun_test", false)
            }

            return debugModeCache ?: false
        }

        fun isDetailLog(context: Context): Boolean {
            if (detailLogCache == null) {
                detailLogCache = Util.getBundle(context)?.getBoolean("adfurikun_detail_log", false)
            }

            return detailLogCache ?: false
        }

        var serverType = 4
    }
}
