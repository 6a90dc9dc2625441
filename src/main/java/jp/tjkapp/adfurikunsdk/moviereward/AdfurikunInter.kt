package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

/**
 * Interstitial ads of one app id.
 */
class AdfurikunInter(appId: String?, activity: Activity?) {
    private val adfurikunAppId = appId ?: ""
    private var listener: AdfurikunInterListener? = null
    private val mediator: BaseMediatorCommon

    init {
        AdfurikunSdk.init(activity)
        mediator = BaseMediatorCommon(adfurikunAppId, Constants.MOVIE_INTER_TYPE, activity, object : BaseMediatorCommon.Events {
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
                listener?.onClick(data(worker))
            }
        })
        AdfurikunSdk.addMediator(mediator)
    }

    private fun data(worker: AdNetworkWorkerCommon) = InterData(adfurikunAppId, worker.getAdNetworkKey())

    fun setAdfurikunInterListener(listener: AdfurikunInterListener?) {
        this.listener = listener
    }

    fun load() {
        mediator.load()
    }

    fun isPrepared(): Boolean = mediator.isPrepared()

    /**
     * Shows the first prepared ad; its showing starts at once, its playing when the network says.
     */
    fun play() {
        mediator.play { listener?.onStartShowing(data(it)) }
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
