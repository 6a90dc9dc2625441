/*
 * Turns each public listener interface into an object that appends a short string per callback to
 * a given list. Tests can then compare what was heard with an expected list of strings. Load
 * callbacks record the network key, and failures share the one format built by failure().
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Listeners of the public classes that write what they hear into a list, as the tests read it.
 */
object Listeners {
    /**
     * For example, an error of type NO_AD with one network entry that has no code gives "failure
     * NO_AD key:message". A null network list leaves nothing after the type, and the !! makes a
     * null error fail the test.
     */
    fun failure(error: AdfurikunMovieError?) = "failure ${error!!.getErrorType()} " +
            error.adNetworkErrorList.orEmpty().joinToString { "${it.adNetworkKey}:${it.errorCode ?: it.errorMessage}" }

    /**
     * Reward callbacks record the network key of the playing ad, so a test sees which network
     * played.
     */
    fun reward(heard: MutableList<String>) = object : AdfurikunMovieRewardListener {
        override fun onPrepareSuccess(isManualMode: Boolean) { heard.add("prepared") }
        override fun onPrepareFailure(error: AdfurikunMovieError?) { heard.add(failure(error)) }
        override fun onStartPlaying(data: MovieRewardData) { heard.add("start ${data.adnetworkKey}") }
        override fun onFinishedPlaying(data: MovieRewardData) { heard.add("finish ${data.adnetworkKey}") }
        override fun onFailedPlaying(data: MovieRewardData) { heard.add("failed ${data.adnetworkKey}") }
        override fun onAdClose(data: MovieRewardData) { heard.add("close ${data.adnetworkKey}") }
    }

    fun nativeLoad(heard: MutableList<String>) = object : AdfurikunNativeAdLoadListener {
        // The !! fails the test on a load finish without info.
        override fun onNativeAdLoadFinish(info: AdfurikunNativeAdInfo?, appId: String?) { heard.add("loaded ${info!!.adNetworkKey}") }
        override fun onNativeAdLoadError(error: AdfurikunMovieError?, appId: String?) { heard.add(failure(error)) }
    }

    fun nativeVideo(heard: MutableList<String>) = object : AdfurikunNativeAdVideoListener {
        // The view listeners ignore the app id and other arguments and record only the event name.
        override fun onNativeAdViewPlayStart(appId: String?) { heard.add("start") }
        override fun onNativeAdViewPlayFinish(appId: String?, isVideoAd: Boolean) { heard.add("finish") }
        override fun onNativeAdViewPlayFail(appId: String?, error: AdfurikunMovieError?) { heard.add("fail") }
        override fun onNativeAdViewClicked(appId: String?) { heard.add("click") }
    }

    fun bannerLoad(heard: MutableList<String>) = object : AdfurikunBannerLoadListener {
        // Banner and rectangle loads are recorded like native loads, with the network key.
        override fun onBannerLoadFinish(adInfo: AdfurikunBannerAdInfo?, appId: String?) { heard.add("loaded ${adInfo!!.adNetworkKey}") }
        override fun onBannerLoadError(error: AdfurikunMovieError?, appId: String?) { heard.add(failure(error)) }
    }

    fun bannerVideo(heard: MutableList<String>) = object : AdfurikunBannerVideoListener {
        override fun onBannerViewPlayStart(appId: String?) { heard.add("start") }
        override fun onBannerViewPlayFinish(appId: String?, isVideoAd: Boolean) { heard.add("finish") }
        override fun onBannerViewPlayFail(appId: String?, error: AdfurikunMovieError?) { heard.add("fail") }
        override fun onBannerViewClicked(appId: String?) { heard.add("click") }
    }

    fun rectangleLoad(heard: MutableList<String>) = object : AdfurikunRectangleLoadListener {
        override fun onRectangleLoadFinish(adInfo: AdfurikunRectangleAdInfo?, appId: String?) { heard.add("loaded ${adInfo!!.adNetworkKey}") }
        override fun onRectangleLoadError(error: AdfurikunMovieError?, appId: String?) { heard.add(failure(error)) }
    }

    fun rectangleVideo(heard: MutableList<String>) = object : AdfurikunRectangleVideoListener {
        override fun onRectangleViewPlayStart(appId: String?) { heard.add("start") }
        override fun onRectangleViewPlayFinish(appId: String?, isVideoAd: Boolean) { heard.add("finish") }
        override fun onRectangleViewPlayFail(appId: String?, error: AdfurikunMovieError?) { heard.add("fail") }
        override fun onRectangleViewClicked(appId: String?) { heard.add("click") }
    }
}
