/*
 * Renders MoPubNative ads for MoPub. createAdView inflates the layout whose id the ViewBinder
 * holds. renderAdView finds or builds a MoPubViewHolder for that root view, moves the ad's own
 * native view into the holder's main view and makes it visible. Holders are cached per root view,
 * so a view that is rendered again reuses its holder. ViewBinder, made through its Builder,
 * carries the layout id and the extras map passed to NativeRendererHelper.updateExtras.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.NativeRendererHelper
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.WeakHashMap

@Suppress("MemberVisibilityCanBePrivate")
class AdfurikunMoPubNativeRender
    (private val viewBinder: ViewBinder) : MoPubAdRenderer<AdfurikunMoPubNativeAd.MoPubNative> {

    // Weak keys let a cached holder be dropped once its root view is no longer referenced
    // elsewhere.
    private val holders: WeakHashMap<View, MoPubViewHolder> = WeakHashMap()

    override fun createAdView(context: Context, parent: ViewGroup?): View {
        return LayoutInflater.from(context)
            .inflate(viewBinder.layoutId, parent, false)
    }

    // Only MoPubNative wrappers are accepted by this renderer.
    override fun supports(nativeAd: BaseNativeAd): Boolean {
        return nativeAd is AdfurikunMoPubNativeAd.MoPubNative
    }
    
    override fun renderAdView(view: View, ad: AdfurikunMoPubNativeAd.MoPubNative) {
        LogUtil.debug("adfurikun", "AdfurikunMoPubNativeRender renderAdView")
        // A view seen before reuses its cached holder; a new view gets a holder built from the
        // binder and stored under that view.
        var holder: MoPubViewHolder? = holders.get(view)
        if (holder == null) {
            try {
                holder = MoPubViewHolder().fromViewBinder(view, viewBinder)
                holders.put(view, holder)
            } catch (exception: Exception) {
                LogUtil.debug_e("adfurikun", "AdfurikunMoPubNativeRender renderAdView error", exception)
                exception.printStackTrace()
                // On failure holder stays null, so only the extras are updated below.
            }
        }

        if (holder != null) {
            updateViews(holder, ad)
            setViewVisibility(holder, View.VISIBLE)
        }
        NativeRendererHelper.updateExtras(view, viewBinder.extras, ad.extras)
    }

    //作成したオブジェクトに対して更新をかける部分
    private fun updateViews(holder: MoPubViewHolder?, nativeAd: AdfurikunMoPubNativeAd.MoPubNative) {

        LogUtil.debug("adfurikun", "AdfurikunMoPubNativeRender updateViews")

        if (holder != null) {
            // mainView is the inflated root view, so it must be a ViewGroup. Clearing it first
            // drops the ad view added by an earlier render before the current one goes in.
            LogUtil.debug("adfurikun", "AdfurikunMoPubNativeRender updateViews video type:" + nativeAd.isVideo)

            // ネイティブ広告関連を反映する
            (holder.mainView as ViewGroup).removeAllViews()
            // The ad's view may still sit in a view it was rendered into earlier.
            val nativeView = nativeAd.getNativeView()
            (nativeView?.parent as? ViewGroup)?.removeView(nativeView)
            (holder.mainView as ViewGroup).addView(nativeView)
        } else {
            LogUtil.debug("adfurikun", "AdfurikunMoPubNativeRender updateViews failed")
        }
    }

    private fun setViewVisibility(holder: MoPubViewHolder, visibility: Int) {
        holder.mainView?.visibility = visibility
    }

    // Keeps only the root view as mainView; no child views are looked up from the binder.
    class MoPubViewHolder {
        var mainView: View? = null

        /**
         * Returns a holder whose mainView is null when either argument is null; otherwise mainView
         * is the given view.
         */
        fun fromViewBinder(view: View?, viewBinder: ViewBinder?): MoPubViewHolder {
            val moPubViewHolder = MoPubViewHolder()
            LogUtil.debug(
                "adfurikun",
                "MoPubViewHolder.fromViewBinder() status=> view:{" + (view != null) + "} " + "binder:{" + (viewBinder != null) + "}"
            )
            if (view == null || viewBinder == null) {
                return moPubViewHolder
            }
            try {
                LogUtil.debug_e("adfurikun", "MoPubViewHolder init ")
                moPubViewHolder.mainView = view
            } catch (exception: ClassCastException) {
                LogUtil.debug_e("adfurikun", "Could not cast from id in ViewBinder to expected View type", exception)
                return MoPubViewHolder()
            }
            return moPubViewHolder
        }
    }

    // Takes the builder's extras map by reference. addExtra calls made on the builder after build
    // therefore still show up in this binder's extras, until addExtras swaps in a new map.
    class ViewBinder(builder: Builder) {
        var layoutId: Int = 0
        var extras: Map<String, Int> = emptyMap()

        init {
            this.layoutId = builder.layoutId
            this.extras = builder.extras
        }
        data class Builder(
            var layoutId: Int
        ) {
            var extras: MutableMap<String, Int> = LinkedHashMap()
            init {
                this.extras = HashMap()
            }
            /**
             * Adds to the current map. addExtras instead replaces the map with a copy and drops
             * earlier entries: addExtra("a", 1) followed by addExtras(mapOf("b" to 2)) leaves only
             * "b".
             */
            fun addExtra(key: String, resourceId: Int): Builder {
                extras.put(key, resourceId)
                return this
            }
            fun addExtras(resourceIds: Map<String, Int>): Builder {
                this.extras = HashMap(resourceIds)
                return this
            }
            fun build(): ViewBinder {
                return ViewBinder(this)
            }
        }
    }
}
