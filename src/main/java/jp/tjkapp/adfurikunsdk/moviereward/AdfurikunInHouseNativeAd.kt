/*
 * Shows an in-house image ad at full size and counts down to its finish. The worker comes from the
 * companion's static field, read once at construction, so setSAdNetworkWorker must run before the
 * view is built. The first prepared file is decoded then too. movieStart posts a one-second tick
 * that decrements remainingSec and calls finishPlaying at zero; pause removes the tick, and resume
 * reposts it only after a start with time left.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * View of an own native image ad: shows the first image prepared by NativeAdWorker_9998 and
 * reports the finish closeSec seconds after movieStart().
 */
class AdfurikunInHouseNativeAd(activity: Activity) {

    companion object {
        /**
         * A later call replaces it, but views already built keep the worker they read.
         */
        private var sAdNetworkWorker: NativeAdWorker_9998? = null

        @JvmStatic
        fun setSAdNetworkWorker(worker: NativeAdWorker_9998) {
            sAdNetworkWorker = worker
        }
    }

    private val worker = sAdNetworkWorker
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Null without a worker, without a prepared file or when decoding fails; movieStart then
     * reports a play failure.
     */
    private val bitmap = worker?.preparedAdList()?.firstOrNull()?.let { BitmapFactory.decodeFile(it.absolutePath) }
    private val mainView = FrameLayout(activity)
    private var isStarted = false
    private var remainingSec = 0

    /**
     * Counts down the seconds left until the finish; stopped by pause().
     */
    private val tick = object : Runnable {
        override fun run() {
            // With closeSec 3, the ticks at 1 s, 2 s and 3 s leave 2, 1 and 0, and the third calls
            // finishPlaying; with closeSec 0, the first tick gives -1 and finishes after 1 s.
            remainingSec--
            if (remainingSec > 0) {
                handler.postDelayed(this, 1000L)
            } else {
                worker?.finishPlaying()
            }
        }
    }

    init {
        val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
        mainView.addView(ImageView(activity).apply {
            setImageBitmap(bitmap)
        }, FrameLayout.LayoutParams(matchParent, matchParent))
        // A tap notifies the worker and opens its lpUrl; without a worker the tap does nothing.
        mainView.setOnClickListener {
            worker?.let {
                it.onClick()
                Util.openExternalBrowser(it.lpUrl)
            }
        }
    }

    fun getMainView(): View? = mainView

    fun movieStart() {
        if (bitmap == null) {
            worker?.failedPlaying()
            return
        }
        isStarted = true
        remainingSec = worker?.closeSec ?: 0
        handler.postDelayed(tick, 1000L)
    }

    fun pause() {
        handler.removeCallbacks(tick)
    }

    fun resume() {
        // Removing first keeps repeated resume calls from running two ticks at once.
        handler.removeCallbacks(tick)
        // After the finish remainingSec is 0, and before movieStart isStarted is false, so in both
        // cases resume posts nothing.
        if (isStarted && remainingSec > 0) {
            handler.postDelayed(tick, 1000L)
        }
    }
}
