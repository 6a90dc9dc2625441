package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * Full-screen screen of an own image ad: shows the first image prepared by AdNetworkWorker_9998,
 * with a close button after closeSec seconds and a privacy icon.
 */
class AdfurikunRewardAd : Activity() {

    companion object {
        var sAdNetworkWorker: AdNetworkWorker_9998? = null

        fun decodeIcon(data: String): Bitmap? {
            val bytes = Base64.decode(data, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private var worker: AdNetworkWorker_9998? = null
    private var closeButton: ImageView? = null
    private var isCloseButtonShown = false
    private var isFirstResume = true
    private var elapsedSec = 0

    /**
     * Counts the seconds shown, only while the activity is resumed.
     */
    private val tick = object : Runnable {
        override fun run() {
            val worker = worker ?: return
            elapsedSec++
            if (elapsedSec == worker.closeSec) {
                showCloseButton(worker)
            }
            if (worker.playedEventInterval > 0 && elapsedSec % worker.playedEventInterval == 0) {
                worker.sendPlayedIntervalEvent(elapsedSec)
            }
            handler.postDelayed(this, 1000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val worker = sAdNetworkWorker
        val bitmap = worker?.preparedAdList()?.firstOrNull()?.let { BitmapFactory.decodeFile(it.absolutePath) }
        if (worker == null || bitmap == null) {
            worker?.failedPlaying()
            finish()
            return
        }
        this.worker = worker

        val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
        val iconSize = Util.convertDpToPx(this, 32)
        val root = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
        }
        root.addView(ImageView(this).apply {
            setImageBitmap(bitmap)
            setOnClickListener { onAdClick() }
        }, FrameLayout.LayoutParams(matchParent, matchParent))
        root.addView(ImageView(this).apply {
            setImageBitmap(decodeIcon(Constants.PRIVACY_POLICY_ICON))
            setOnClickListener { Util.openExternalBrowser(worker.privacyPolicyUrl) }
        }, FrameLayout.LayoutParams(iconSize, iconSize, Gravity.BOTTOM or Gravity.END))
        closeButton = ImageView(this).apply {
            setImageBitmap(decodeIcon(Constants.CLOSE_BUTTON_ICON))
            setBackgroundColor(Color.WHITE)
            visibility = View.GONE
            setOnClickListener { close() }
        }
        root.addView(closeButton, FrameLayout.LayoutParams(iconSize, iconSize, Gravity.TOP or Gravity.END))
        setContentView(root)

        worker.startPlaying()
    }

    override fun onResume() {
        super.onResume()
        val worker = worker ?: return
        if (isFirstResume) {
            isFirstResume = false
        } else {
            worker.sendApplicationStateEvent(true)
        }
        handler.postDelayed(tick, 1000L)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(tick)
        worker?.sendApplicationStateEvent(false)
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        super.onDestroy()
    }

    /**
     * Back closes the ad once the close button is shown, and is ignored before.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (isCloseButtonShown) {
            close()
        }
    }

    private fun showCloseButton(worker: AdNetworkWorker_9998) {
        isCloseButtonShown = true
        closeButton?.visibility = View.VISIBLE
        worker.finishPlaying()
        worker.sendDisplayedCloseButtonEvent()
    }

    private fun onAdClick() {
        val worker = worker ?: return
        if (worker.clickValidTiming == AdNetworkWorker_9998.ClickValidTiming.ALWAYS || isCloseButtonShown) {
            worker.onClick()
            if (worker.adCloseBeforeTransition == 1) {
                close()
            }
            Util.openExternalBrowser(worker.lpUrl)
        }
    }

    /**
     * Reports the close once; the worker is dropped so the pause that follows sends no event.
     */
    private fun close() {
        val worker = worker ?: return
        this.worker = null
        handler.removeCallbacks(tick)
        worker.adClose()
        finish()
    }
}
