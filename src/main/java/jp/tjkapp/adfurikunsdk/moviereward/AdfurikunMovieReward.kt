package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

/**
 * Rewarded video of one app id.
 */
class AdfurikunMovieReward(appId: String?, activity: Activity?) {
    private val adfurikunAppId = appId ?: ""
    private var listener: AdfurikunMovieRewardListener? = null
    private val mediator: BaseMediatorCommon

    init {
        AdfurikunSdk.init(activity)
        mediator = BaseMediatorCommon(adfurikunAppId, Constants.MOVIE_REWARD_TYPE, activity, object : BaseMediatorCommon.Events {
            override fun onLoadSuccess(worker: AdNetworkWorkerCommon, info: AdfurikunNativeAdInfo?) {
                listener?.onPrepareSuccess(true)
            }

            override fun onLoadFailure(error: AdfurikunMovieError) {
                listener?.onPrepareFailure(error)
            }

            override fun onStart(worker: AdNetworkWorkerCommon) {
                listener?.onStartPlaying(data(worker))
            }

            override fun onFinish(worker: AdNetworkWorkerCommon, isVideoAd: Boolean) {
                listener?.onFinishedPlaying(data(worker))
            }

            override fun onFailed(worker: AdNetworkWorkerCommon, error: AdfurikunMovieError) {
                listener?.onFailedPlaying(data(worker))
            }

            override fun onClose(worker: AdNetworkWorkerCommon) {
                listener?.onAdClose(data(worker))
            }

            override fun onClick(worker: AdNetworkWorkerCommon) {
            }
        })
        AdfurikunSdk.addMediator(mediator)
    }

    private fun data(worker: AdNetworkWorkerCommon) = MovieRewardData(adfurikunAppId, worker.getAdNetworkKey())

    fun setAdfurikunMovieRewardListener(listener: AdfurikunMovieRewardListener?) {
        this.listener = listener
    }

    fun load() {
        mediator.load()
    }

    fun isPrepared(): Boolean = mediator.isPrepared()

    fun play() {
        mediator.play()
    }

    fun onResume() {
        mediator.resume()
    }

    fun onPause() {
        mediator.pause()
    }

    fun onDestroy() {
        mediator.destroy()
    }
}
