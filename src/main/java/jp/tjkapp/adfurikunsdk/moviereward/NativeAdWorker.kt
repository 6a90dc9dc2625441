package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View

/**
 * A worker for ads shown in a view: native ads, and banners and rectangles on top of it. Its
 * viewable checker reports the start once the view has been shown for long enough.
 */
abstract class NativeAdWorker : AdNetworkWorkerCommon() {
    /**
     * Main looper, so the checker reads the view's size and position on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var viewableChecker: Runnable? = null
    private var movieStarted = false
    private var movieFinished = false
    private var impression = false
    internal var loadedAdInfo: AdfurikunNativeAdInfo? = null
        private set

    open fun getNativeAdView(): View? = null

    /**
     * Builds the view of the loaded ad at the given size in pixels.
     */
    open fun setup(width: Int, height: Int) {
    }

    open fun changeAdSize(width: Int, height: Int) {
    }

    override fun destroy() {
        super.destroy()
        // Stopped before the reference is cleared. Once it is null, the posted check could no
        // longer be removed and would keep reposting.
        stopViewableChecker()
        viewableChecker = null
        loadedAdInfo = null
    }

    /**
     * A new ad: its start, finish, impression and playing are still to come.
     */
    fun notifyLoadSuccess(info: AdfurikunNativeAdInfo) {
        // The worker is reused, so each load starts with every flag cleared.
        mIsLoading = false
        movieStarted = false
        movieFinished = false
        impression = false
        setPlaying(false)
        // Set before onWorkerPrepared, so the mediator already finds the new ad here.
        loadedAdInfo = info
        mediatorCommon()?.onWorkerPrepared(this, info)
    }

    open fun notifyMovieStart() {
        mediatorCommon()?.onWorkerStart(this)
    }

    fun notifyMovieFinish(isVideoAd: Boolean) {
        mediatorCommon()?.onWorkerFinish(this, isVideoAd)
    }

    fun notifyMovieFailed(error: AdfurikunMovieError) {
        mediatorCommon()?.onWorkerFailed(this, error)
    }

    fun isMovieStarted(): Boolean = movieStarted

    fun setMovieStarted(started: Boolean) {
        movieStarted = started
    }

    fun isMovieFinished(): Boolean = movieFinished

    fun setMovieFinished(finished: Boolean) {
        movieFinished = finished
    }

    fun isImpression(): Boolean = impression

    fun setImpression(impression: Boolean) {
        this.impression = impression
    }

    /**
     * Checks every Constants.DEFAULT_VIMP_TIMER_INTERVAL whether at least
     * Constants.DEFAULT_VIMP_PIXEL_RATE percent of the ad view is on screen; once it has been for
     * Constants.DEFAULT_VIMP_DISPLAY_TIME, the start is reported (once per ad).
     */
    fun createViewableChecker() {
        // Cancels the pending run of an earlier checker, so only one checker polls.
        stopViewableChecker()
        viewableChecker = object : Runnable {
            private var visibleSince = 0L

            override fun run() {
                val now = SystemClock.uptimeMillis()
                if (isViewable(getNativeAdView())) {
                    // The first visible tick only records the time. Display time counts from the
                    // first tick that saw the view.
                    if (visibleSince == 0L) {
                        visibleSince = now
                    } else if (now - visibleSince >= Constants.DEFAULT_VIMP_DISPLAY_TIME) {
                        // This checker is finished, and clearing it turns start and stop into
                        // no-ops for it.
                        viewableChecker = null
                        if (!movieStarted) {
                            movieStarted = true
                            notifyMovieStart()
                        }
                        return
                    }
                } else {
                    // A single tick off screen restarts the count, so the view must stay visible
                    // without a break.
                    visibleSince = 0L
                }
                // Reposts itself until it reports or stopViewableChecker removes it.
                handler.postDelayed(this, Constants.DEFAULT_VIMP_TIMER_INTERVAL)
            }
        }
        startViewableChecker()
    }

    fun startViewableChecker() {
        viewableChecker?.let {
            handler.removeCallbacks(it)
            // Removed first, so at most one run is pending.
            handler.postDelayed(it, Constants.DEFAULT_VIMP_TIMER_INTERVAL)
        }
    }

    fun stopViewableChecker() {
        viewableChecker?.let { handler.removeCallbacks(it) }
    }

    private fun isViewable(view: View?): Boolean {
        val rect = Rect()
        // getGlobalVisibleRect gives false when the view is entirely clipped.
        if (view == null || !view.isShown || view.width <= 0 || view.height <= 0 || !view.getGlobalVisibleRect(rect)) {
            return false
        }
        // Compared without division, and in Long so large views cannot overflow. For a rate of 50,
        // a 300x250 view showing 300x125 passes: 37500*100 >= 75000*50.
        return rect.width().toLong() * rect.height() * 100 >= view.width.toLong() * view.height * Constants.DEFAULT_VIMP_PIXEL_RATE
    }
}
