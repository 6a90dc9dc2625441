package jp.tjkapp.adfurikunsdk.moviereward

/**
 * What a played rewarded video was: the app id and the network that played it.
 */
class MovieRewardData(val adfurikunAppId: String, val adnetworkKey: String)

/**
 * What a played interstitial was: the app id and the network that played it.
 */
class InterData(val adfurikunAppId: String, val adnetworkKey: String)

interface AdfurikunMovieRewardListener {
    fun onPrepareSuccess(isManualMode: Boolean)
    fun onPrepareFailure(error: AdfurikunMovieError?)
    fun onStartPlaying(data: MovieRewardData)
    fun onFinishedPlaying(data: MovieRewardData)
    fun onFailedPlaying(data: MovieRewardData)
    fun onAdClose(data: MovieRewardData)
}

interface AdfurikunInterListener {
    fun onPrepareSuccess(isManualMode: Boolean)
    fun onPrepareFailure(error: AdfurikunMovieError?)
    fun onStartShowing(data: InterData)
    fun onStartPlaying(data: InterData)
    fun onFinishedPlaying(data: InterData)
    fun onFailedPlaying(data: InterData)
    fun onAdClose(data: InterData)
    fun onClick(data: InterData)
}

interface AdfurikunNativeAdLoadListener {
    fun onNativeAdLoadFinish(info: AdfurikunNativeAdInfo?, appId: String?)
    fun onNativeAdLoadError(error: AdfurikunMovieError?, appId: String?)
}

interface AdfurikunNativeAdVideoListener {
    fun onNativeAdViewPlayStart(appId: String?)
    fun onNativeAdViewPlayFinish(appId: String?, isVideoAd: Boolean)
    fun onNativeAdViewPlayFail(appId: String?, error: AdfurikunMovieError?)
    fun onNativeAdViewClicked(appId: String?)
}

interface AdfurikunBannerLoadListener {
    fun onBannerLoadFinish(adInfo: AdfurikunBannerAdInfo?, appId: String?)
    fun onBannerLoadError(error: AdfurikunMovieError?, appId: String?)
}

interface AdfurikunBannerVideoListener {
    fun onBannerViewPlayStart(appId: String?)
    fun onBannerViewPlayFinish(appId: String?, isVideoAd: Boolean)
    fun onBannerViewPlayFail(appId: String?, error: AdfurikunMovieError?)
    fun onBannerViewClicked(appId: String?)
}

interface AdfurikunRectangleLoadListener {
    fun onRectangleLoadFinish(adInfo: AdfurikunRectangleAdInfo?, appId: String?)
    fun onRectangleLoadError(error: AdfurikunMovieError?, appId: String?)
}

interface AdfurikunRectangleVideoListener {
    fun onRectangleViewPlayStart(appId: String?)
    fun onRectangleViewPlayFinish(appId: String?, isVideoAd: Boolean)
    fun onRectangleViewPlayFail(appId: String?, error: AdfurikunMovieError?)
    fun onRectangleViewClicked(appId: String?)
}
