package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

/**
 * A worker for ads whose SDK hands over its own view (FiveParts), as native ads or rectangles.
 */
abstract class LightAdWorker : NativeAdWorker() {
    private var packageName: String? = null

    open fun getAdView(): View? = null

    /**
     * A view from getAdView() comes first. Otherwise it is the FiveParts view of the loaded ad, or
     * null when none is loaded.
     */
    override fun getNativeAdView(): View? = getAdView() ?: loadedAdInfo?.fiveParts?.nativeAdView

    fun setPackageName(packageName: String?) {
        this.packageName = packageName
    }

    /**
     * The network reports its ad started; counted once, with the viewable checker's start.
     */
    fun notifyStart() {
        if (!isMovieStarted()) {
            setMovieStarted(true)
            notifyMovieStart()
        }
    }

    /**
     * The ad was watched to its end.
     */
    fun setViewThrough(viewThrough: Boolean) {
        // Passing false never clears the flag. The finish is reported once per ad.
        if (viewThrough && !isMovieFinished()) {
            setMovieFinished(true)
            notifyMovieFinish(true)
        }
    }
}
