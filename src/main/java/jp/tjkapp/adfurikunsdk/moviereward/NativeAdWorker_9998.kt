/*
 * Loads an in-house image reward ad. initWorker reads this country's image URLs and the display
 * settings from the network options, and creates a download manager only when there are URLs.
 * preload resets the queue and calls processDownloadQueue, which handles imageUrls one at a time.
 * Each URL either uses a cached file or starts a download, whose listener advances downloadIndex
 * and continues the queue. After the last URL, a non-empty prepared file list plus a current
 * activity build an AdfurikunInHouseNativeAd and report load success; anything else reports load
 * failure. A daily playback cap kept through FileUtil gates both preload and isPrepared, and
 * notifyMovieStart raises the count.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Worker for in-house image reward ads.
 */

class NativeAdWorker_9998 : NativeAdWorker() {

    /**
     * Option keys read in initWorker. DEFAULT_CLOSE_SEC replaces a close_sec that is absent,
     * non-numeric or not positive.
     */
    companion object {
        const val KEY_PLAYBACK_FREQUENCY = "playback_frequency"
        const val KEY_CLOSE_SEC = "close_sec"
        const val KEY_PLAYED_EVENT_INTERVAL = "played_event_interval"
        const val KEY_LP_URL = "lp_url"
        const val KEY_PRIVACY_POLICY_URL = "privacy_url"
        const val DEFAULT_CLOSE_SEC = 5
    }

    override fun getAdNetworkKey(): String = "9998"

    override fun getAdNetworkName(): String = "Own Company Ads"

    override fun isEnable(): Boolean {
        return true
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    /**
     * Set only when processDownloadQueue finishes with at least one prepared file and an activity.
     * It is null before that and after destroy, so the view and playback methods then do nothing.
     */
    private var inHouseAd: AdfurikunInHouseNativeAd? = null

    val imageUrls = arrayListOf<String>()
    var lpUrl = ""
    var privacyPolicyUrl = ""
    var closeSec = DEFAULT_CLOSE_SEC
    var playedEventInterval = 0
    /**
     * A value of 0 means no daily limit; see checkFrequency.
     */
    var playbackFrequency = 0

    /**
     * Position in imageUrls of the URL being handled. It advances on a cache hit or a finished
     * download, and is reset to 0 when the queue ends, in preload and in destroy.
     */
    private var downloadIndex = 0
    private var downloadManager: AdfurikunAdDownloadManager? = null
    private var downloadListener: AdfurikunAdDownloadManager.Listener? = null

    /**
     * Built once and reused. Each finished download is reported as cached, succeeded or failed
     * while downloadIndex still points at its URL. Only then is the index advanced and the queue
     * resumed.
     */
    private fun getDownloadListener(): AdfurikunAdDownloadManager.Listener {
        if (null == downloadListener) {
            downloadListener = object: AdfurikunAdDownloadManager.Listener {
                override fun onDownloadFinish(response: AdfurikunAdDownloadManager.Response) {
                    if (response.isCached) {
                        sendImageRewardDownloadCache(response.contentsUrl)
                    } else {
                        if (response.isSuccess) {
                            sendImageRewardDownloadSuccess(response)
                        } else {
                            sendImageRewardDownloadFailed(response)
                        }
                    }
                    downloadIndex++
                    processDownloadQueue()
                }
            }
        }

        return downloadListener!!
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogPrefix()}: init")

        // image urls for the current country
        adNetworkOptions()?.getStringArrayList(Util.currentCountryCode)?.let {
            it.forEach { url ->
                imageUrls.add(url)
            }
        }

        lpUrl = adNetworkOptions()?.getString(KEY_LP_URL) ?: ""
        privacyPolicyUrl = adNetworkOptions()?.getString(KEY_PRIVACY_POLICY_URL) ?: ""

        try {
            // toIntOrNull turns non-numeric text into null. So "abc" gives 5, "0" or "-3" is reset
            // to 5, and "8" stays 8.
            closeSec = adNetworkOptions()?.getString(KEY_CLOSE_SEC)?.toIntOrNull() ?: DEFAULT_CLOSE_SEC

            if (closeSec <= 0) {
                closeSec = DEFAULT_CLOSE_SEC
            }
        } catch (e: Exception) {}

        try {
            playedEventInterval = adNetworkOptions()?.getString(KEY_PLAYED_EVENT_INTERVAL)?.toIntOrNull() ?: 0
        } catch (e: Exception) {}

        try {
            playbackFrequency = adNetworkOptions()?.getString(KEY_PLAYBACK_FREQUENCY)?.toIntOrNull() ?: 0
        } catch (e: Exception) {}

        // Without URLs no download manager exists, so preload returns after the frequency check
        // without notifying success or failure.
        if (imageUrls.isNotEmpty()) {
            downloadManager = AdfurikunAdDownloadManager().apply {
                init(getDownloadListener())
            }
        }
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        // Params are valid only when at least one image URL exists for the current country.
        return (options?.getStringArrayList(Util.currentCountryCode)?.size ?: 0) > 0
    }

    override fun isPrepared(): Boolean {
        // Needs both a built ad and remaining daily plays. An ad loaded earlier stops counting as
        // prepared once the cap is reached.
        return null != inHouseAd && checkFrequency()
    }

    override fun notifyMovieStart() {
        inHouseAd?.movieStart()

        // The count is stored per mUserAdId and later compared by checkFrequency against
        // playbackFrequency.
        FileUtil.incrementInHouseAdFrequency(mUserAdId)

        super.notifyMovieStart()
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${getLogPrefix()} : preload() already loading. skip")
            return
        }

        // check frequency
        if (!checkFrequency()) {
            notifyLoadFail(AdNetworkError(getAdNetworkKey()))
            LogUtil.detail("adfurikun", "${getLogPrefix()} : preload() frequency limit")
            return
        }

        // Clears the manager's prepared file list before restarting from the first URL, so files
        // from an earlier load are not counted again.
        downloadManager?.let {
            downloadIndex = 0
            preparedAdList().clear()
            processDownloadQueue()
        }
    }

    /**
     * With a cap of 3, a stored last-impression date equal to today and a count of 3 give false,
     * while a count of 2 gives true. A stored date from another day is removed and play is
     * allowed.
     */
    fun checkFrequency(): Boolean {
        if (playbackFrequency == 0) {
            return true
        }

        // Today's date as yyyyMMdd from the device clock, compared with the stored last-impression
        // date.
        val currentDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        var ret = true

        if (currentDate == FileUtil.getInHouseAdLastImpDate()) {
            val freq = FileUtil.getInHouseAdFrequency(mUserAdId)
            LogUtil.detail("adfurikun", "${getLogPrefix()} : check frequency count $freq, max: $playbackFrequency")

            if (freq >= playbackFrequency) {
                ret = false
            }
        } else {
            FileUtil.removeInHouseAdLastImpDate()
            ret = true
        }

        return ret
    }

    override fun play() {
        super.play()

        createViewableChecker()
    }

    override fun pause() {
        inHouseAd?.pause()

        super.pause()
    }

    override fun resume() {
        inHouseAd?.resume()

        super.resume()
    }

    override fun getNativeAdView(): View? {
        return inHouseAd?.getMainView()
    }

    override fun changeAdSize(width: Int, height: Int) {
        inHouseAd?.getMainView()?.layoutParams = FrameLayout.LayoutParams(width, height)
    }

    override fun destroy() {
        super.destroy()
        imageUrls.clear()
        downloadIndex = 0
        downloadManager?.destroy()
        downloadManager = null
        downloadListener = null
        inHouseAd = null
    }

    /**
     * Entered both from preload and from the download listener, and it calls itself on cache hits,
     * so its body runs under this object's lock.
     */
    @Synchronized
    private fun processDownloadQueue() {
        if (imageUrls.size > downloadIndex) {
            downloadManager?.let {
                val downloadUrl = imageUrls[downloadIndex]
                // check ad cache
                if (it.setupValidAdCache(downloadUrl)) {
                    sendImageRewardDownloadCache(downloadUrl)
                    downloadIndex++
                    processDownloadQueue()
                } else {
                    it.startDownload(imageUrls[downloadIndex])
                }
            }
        } else {
            downloadIndex = 0
            // Success needs at least one prepared file and an activity from getCurrentActivity(). If either is
            // missing, the load is reported as failed.
            if (preparedAdList().isNotEmpty()) {
                val info = AdfurikunNativeAdInfo(this, getAdNetworkKey(), mUserAdId).apply {
                    // The info is tagged with the Movie media type although the content is images.
                    setMediaTypeStatus(AdNetworkWorkerCommon.MediaType.Movie.name)
                }
                getCurrentActivity()?.let { activity ->
                    AdfurikunInHouseNativeAd.setSAdNetworkWorker(this)
                    // The worker is registered on AdfurikunInHouseNativeAd before the ad object is
                    // created from the current activity.
                    inHouseAd = AdfurikunInHouseNativeAd(activity)

                    notifyLoadSuccess(info)
                    return
                }
            }

            notifyLoadFail(AdNetworkError(getAdNetworkKey()))
        }
    }

    override fun setup(width: Int, height: Int) {
        // Resizes the view only when an ad is built and plays remain for today.
        if (isPrepared()) {
            inHouseAd?.getMainView()?.layoutParams = FrameLayout.LayoutParams(width, height)
        }
    }

    private fun sendImageRewardDownloadSuccess(response: AdfurikunAdDownloadManager.Response) {
        val jsonInfo = JSONArray().apply {
            put(JSONObject().put("key", "result").put("value", "OK"))
            put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
            put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
            put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
            put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
            // Holds the index of the URL just downloaded, because the listener increments
            // downloadIndex only after this event is built.
            put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))
        }

        sendDownloadEventInfo(jsonInfo)
    }

    private fun sendImageRewardDownloadFailed(response: AdfurikunAdDownloadManager.Response) {
        val jsonInfo = JSONArray().apply {
            put(JSONObject().put("key", "result").put("value", "NG"))
            put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
            put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
            put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
            put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
            put(JSONObject().put("key", "fail_reason").put("value", response.errorMessage))
            put(JSONObject().put("key", "downloaded_contents_size").put("value", response.downloadedContentsSize.toString()))
            put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))
        }

        sendDownloadEventInfo(jsonInfo)
    }

    private fun sendDownloadEventInfo(informationArray: JSONArray) {
        // Sent only when mediatorCommon, its mGetInfo and adInfo are all present and the event
        // level is EVENT_LEVEL_ALL; otherwise the event is dropped without notice.
        mediatorCommon()?.let { worker ->
            worker.mGetInfo?.let { information ->
                information.adInfo?.let { ad ->
                    if (ad.eventLevel == Constants.EVENT_LEVEL_ALL) {
                        AdfurikunEventTracker.sendInfo(worker, "image_reward_download", informationArray)
                    }
                }
            }
        }
    }

    fun sendImageRewardDownloadCache(url: String) {
        val jsonInfo = JSONArray().apply {
            put(JSONObject().put("key", "result").put("value", "Cached"))
            put(JSONObject().put("key", "contents_url").put("value", url))
        }

        sendDownloadEventInfo(jsonInfo)
    }

    fun preparedAdList(): ArrayList<File> {
        // Returns the manager's own list when it has one, so clearing the result clears that list.
        // Otherwise a new empty list is returned on each call.
        downloadManager?.let {
            it.prepareAdList?.let { list ->
                return list
            }
        }

        return arrayListOf()
    }

    /**
     * Called from the in-house ad to report a click, a finished play (notified as true) or a play
     * failure to the common worker.
     */
    fun onClick() {
        notifyClick()
    }

    fun finishPlaying() {
        notifyMovieFinish(true)
    }

    fun failedPlaying() {
        notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
    }
}
