/*
 * Converts dp to pixels by the display density; 50 dp at density 2.0 gives 100.0 px.
 */
package com.glossomadslib.util

import android.content.Context
import android.util.TypedValue

object GlossomAdsUtils {
    @JvmStatic
    fun convertDpToPixel(context: Context, dp: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
    }
}
