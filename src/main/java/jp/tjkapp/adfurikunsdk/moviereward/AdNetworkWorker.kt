/*
 * Adds prepare, play, fail and close notifications for full-screen workers, forwarding each to the
 * mediator when one is set, and times the prepared ad for expiry.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * A worker for rewarded video and interstitial ads.
 */
abstract class AdNetworkWorker : AdNetworkWorkerCommon() {
    /**
     * 0 means not prepared; notifyPrepareSuccess sets it and notifyAdClose clears it, so isExpire
     * stays false before preparing and after closing.
     */
    private var preparedTime = 0L

    /**
     * A prepared ad expires after Constants.DEFAULT_CHECK_EXPIRED_INTERVAL.
     */
    val isExpire: Boolean
        get() = preparedTime > 0 && System.currentTimeMillis() - preparedTime > Constants.DEFAULT_CHECK_EXPIRED_INTERVAL

    fun notifyPrepareSuccess() {
        mIsLoading = false
        // Prepared at time t, the ad counts as expired once the current time minus t exceeds
        // DEFAULT_CHECK_EXPIRED_INTERVAL.
        preparedTime = System.currentTimeMillis()
        mediatorCommon()?.onWorkerPrepared(this, null)
    }

    fun notifyStartPlaying() {
        mediatorCommon()?.onWorkerStart(this)
    }

    fun notifyFinishPlaying() {
        mediatorCommon()?.onWorkerFinish(this, true)
    }

    fun notifyFailedPlaying() {
        mediatorCommon()?.onWorkerFailed(this, AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
    }

    fun notifyAdClose() {
        preparedTime = 0L
        mediatorCommon()?.onWorkerClose(this)
    }

    fun resetPlaying() {
        setPlaying(false)
    }

    /**
     * Closing only clears the playing flag; the prepared time was already cleared by
     * notifyAdClose.
     */
    fun onCloseFinished() {
        resetPlaying()
    }
}
