/*
 * Holds stateless helpers for sizing, conversions, sorting and device queries used across the ad
 * workers. The size helpers turn dp and px into each other and shrink a width and height to fit
 * 16:9 or 9:16. convertSameAdNetworkWeight orders ad entries by their weight for the language key
 * from currentCountryCode. The network helpers read the active network from ConnectivityManager
 * through different APIs, depending on the OS level. The other helpers read manifest meta-data,
 * measure the display, test a regex, or open a URL in an external browser.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager

import com.glossomadslib.util.GlossomAdsUtils

import java.util.Locale
import java.util.regex.Pattern

internal class Util {
    companion object {
        @JvmStatic
        fun convertDpToPx(context: Context?, dp: Int): Int {
            context?.resources?.displayMetrics?.let {
                val scaleFactor = it.density
                return (dp * scaleFactor).toInt()
            }
            return 0
        }

        /**
         * An Int is returned unchanged even if it equals neither value, a String is parsed and
         * mapped to trueValue only when it equals it, and a Boolean picks one of the two; a parse
         * failure or any other type yields valueDefault.
         */
        fun convertJSONBooleanToInt(json: Any, falseValue: Int, trueValue: Int, valueDefault: Int): Int {
            try {
                when (json) {
                    is Int -> {
                        return json
                    }
                    is String -> {
                        return if (json.toInt() == trueValue) trueValue else falseValue
                    }
                    is Boolean -> {
                        return if (json) trueValue else falseValue
                    }
                }
            } catch (e: Exception) {
            }
            return valueDefault
        }

        @JvmStatic
        fun convertNativeAdSize16_9(width: Int, height: Int): IntArray {
            // A wider input keeps its height, for example 2000x1000 gives ratio 2.0 and becomes
            // 1777x1000; a narrower or equal one keeps its width and gets height width/ratio.
            val ratio = 1.7777778f
            val afterWidth: Int
            val afterHeight: Int
            val widthF = width.toFloat()
            val heightF = height.toFloat()
            val currentRatio = widthF / heightF
            if (currentRatio > ratio) {
                afterWidth = (widthF / currentRatio * ratio).toInt()
                afterHeight = height
            } else {
                afterWidth = width
                afterHeight = (heightF / ratio * currentRatio).toInt()
            }
            return intArrayOf(afterWidth, afterHeight)
        }

        @JvmStatic
        fun convertNativeAdSize9_16(width: Int, height: Int): IntArray {
            // A box wider than 9:16 keeps its height, so 1080x1080 becomes 607x1080; a taller one
            // keeps its width and gets height width/0.5625.
            val ratio = 0.5625f
            val afterWidth: Int
            val afterHeight: Int
            val widthF = width.toFloat()
            val heightF = height.toFloat()
            if (widthF / heightF > ratio) {
                afterWidth = (heightF * ratio).toInt()
                afterHeight = height
            } else {
                afterWidth = width
                afterHeight = (widthF / ratio).toInt()
            }
            return intArrayOf(afterWidth, afterHeight)
        }

        @JvmStatic
        fun convertPxToDp(context: Context, px: Int): Int {
            val scaleFactor = context.resources.displayMetrics.density
            // Adds 0.5 before truncating, so it rounds to the nearest dp: 100 px at density 3
            // gives 33.83, which becomes 33.
            return (px.div(scaleFactor).plus(0.5)).toInt()
        }

        @JvmStatic
        fun convertSameAdNetworkWeight(targetList: ArrayList<AdInfoDetail>): ArrayList<AdInfoDetail> {
            val result = ArrayList<AdInfoDetail>()
            if (0 < targetList.size) {
                result.addAll(targetList.sortedWith { lhs, rhs ->
                    val weightA: Int = lhs.weight[currentCountryCode] ?: 0
                    val weightB: Int = rhs.weight[currentCountryCode] ?: 0
                    when {
                        weightA < weightB -> 1
                        (weightA != weightB || lhs.startImpressionTime < rhs.startImpressionTime) -> -1
                        lhs.startImpressionTime > rhs.startImpressionTime -> 1
                        else -> 0
                    }
                })
            }
            return result
        }

        @JvmStatic
        fun createViewHolder(context: Context?, width: Int, height: Int): AdfurikunViewHolder {
            // A size that is zero or negative falls back to 160x90 dp when a context is given;
            // without a context both sizes become 480x270 px, even if they were positive.
            var viewWidth: Int = width
            var viewHeight: Int = height

            if (context != null) {
                if (viewWidth <= 0) {
                    viewWidth = GlossomAdsUtils.convertDpToPixel(context, 160).toInt()
                }
                if (viewHeight <= 0) {
                    viewHeight = GlossomAdsUtils.convertDpToPixel(context, 90).toInt()
                }
            } else {
                viewWidth = 480
                viewHeight = 270
            }

            return AdfurikunViewHolder(viewWidth, viewHeight)
        }

        @JvmStatic
        fun getBundle(context: Context): Bundle? {
            return try {
                val info: ApplicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                info.metaData
            } catch (e: Exception) {
                null
            }
        }

        @JvmStatic
        fun getConnectionState(connectivityManager: ConnectivityManager?): Int {
            connectivityManager?.let {
                if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                    val nw = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()) ?: return Constants.CONNECTION_WIFI
                    return if (nw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) Constants.CONNECTION_MOBILE else Constants.CONNECTION_WIFI

                } else {
                    return connectivityManager.getActiveNetworkInfo()?.let { if (ConnectivityManager.TYPE_WIFI == it.getType()) Constants.CONNECTION_WIFI else Constants.CONNECTION_MOBILE } ?: Constants.CONNECTION_MOBILE
                }
            }
            return Constants.CONNECTION_WIFI
        }

        @JvmStatic
        val currentCountryCode: String
            get() {
                val locale = Locale.getDefault()
                return if ("ja" == locale.language) {
                    "ja"
                } else {
                    "en"
                }
            }

        fun getDisplaySize(context: Context?): Point {
            // Stays 0x0 when the context is null.
            val size = Point()

            context?.let {
                val windowManager = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager

                if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
                    val windowMetrics = windowManager.currentWindowMetrics
                    val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                        WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                    )

                    val insetsWidth = insets.right + insets.left
                    val insetsHeight = insets.top + insets.bottom

                    val bounds = windowMetrics.bounds

                    // On R and later, the navigation bar and cutout insets are subtracted from the
                    // window bounds; older levels read the display's full real size, or getSize
                    // before JELLY_BEAN_MR1.
                    size.set(bounds.width() - insetsWidth, bounds.height() - insetsHeight)

                } else if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
                    windowManager.defaultDisplay.getRealSize(size)

                } else {
                    windowManager.defaultDisplay.getSize(size)
                }
            }

            return size
        }

        @JvmStatic
        fun getUNIXTime(): Int {
            // Whole seconds since the epoch, truncated to Int.
            return (System.currentTimeMillis() / 1000).toInt()
        }

        @JvmStatic
        val isAdMobHighVersion: Boolean
            get() {
                // True unless the older PublisherAdView class can be loaded.
                var highVersion = true
                try {
                    Class.forName("com.google.android.gms.ads.doubleclick.PublisherAdView")
                    highVersion = false
                } catch (e: ClassNotFoundException) {
                }

                return highVersion
            }

        @JvmStatic
        fun isConnected(connectivityManager: ConnectivityManager?): Boolean {
            connectivityManager?.let {
                // On Q and later, Wi-Fi, cellular or VPN transport counts as connected, and
                // missing capabilities fall through to false; earlier levels use
                // NetworkInfo.isConnected. A null manager gives false.
                if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                    val nw = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())
                    if (nw != null) {
                        return  nw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || nw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || nw.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    }

                } else {
                    val activeNetwork = connectivityManager.getActiveNetworkInfo()
                    return activeNetwork != null && activeNetwork.isConnected()
                }
            }
            return false
        }

        @JvmStatic
        fun isValidText(text: String, pattern: String): Boolean {
            // The pattern is compiled on each call, and matches() requires the whole text to
            // match; an invalid pattern throws PatternSyntaxException.
            val regexPattern = Pattern.compile(pattern)
            val matcher = regexPattern.matcher(text)

            return matcher.matches()
        }

        @JvmStatic
        fun openExternalBrowser(uri: Uri?): Boolean {
            uri?.let {
                val intent = Intent(Intent.ACTION_VIEW)
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setData(uri)
                try {
                    // A null app context returns false without starting anything.
                    AdfurikunSdk.appContext?.startActivity(intent) ?: return false
                    return true
                } catch (e: ActivityNotFoundException) {
                    LogUtil.debug_e("adfurikun", e.message.toString())
                }
            }
            // Returns false for a null uri, without the app context, or when no activity can handle
            // the intent.
            return false
        }

        fun screenWidthSize(activity: Activity?): Int {
            return getDisplaySize(activity).x
        }

        @JvmStatic
        fun openExternalBrowser(url: String): Boolean {
            return openExternalBrowser(Uri.parse(url))
        }

        @JvmStatic
        fun getNativeAdRatioFromRelative(width: Int, height: Int): Float {
            // Width/height ratio relative to 16:9; 1.0 when either size is not positive
            return if (0 < width && 0 < height) {
                width.toFloat() / height / 1.7777778f
            } else {
                1f
            }
        }
    }
}
