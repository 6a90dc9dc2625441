/*
 * Serves the SDK's own image reward ads as one ad network worker. initWorker reads the image URLs
 * for the current country code and the display settings from the network options, and it creates a
 * download manager when at least one URL exists. preload resets the state and walks the URL list
 * one entry at a time through downloadNextImage: cached entries are handled at once, and fresh
 * downloads resume the walk from the listener. When the list is exhausted, the worker reports
 * success if any file is prepared. play hands this worker to AdfurikunRewardAd through a static
 * field, and that screen calls back into the playback and event methods. A per-day play cap gates
 * both preload and isPrepared.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Intent
import android.os.Bundle
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class AdNetworkWorker_9998 : AdNetworkWorker() {

    /**
     * Position in imageUrls of the image being fetched; it is reset to 0 by preload, by destroy
     * and when the walk passes the end of the list.
     */
    private var downloadIndex = 0
    private var downloadManager: AdfurikunAdDownloadManager? = null
    private var downloadListener: AdfurikunAdDownloadManager.Listener? = null
    /**
     * Set from the options to their parsed value, with 0 when the value is missing or not numeric;
     * adCloseBeforeTransition is 1 only when the option is exactly 1.
     */
    var playedEventInterval = 0
    var adCloseBeforeTransition = 0
    /**
     * Maximum plays per day as read by checkFrequency; 0 means no limit.
     */
    var playbackFrequency = 0
    /**
     * The list order is the download order, and the index reported in download events refers to
     * this order.
     */
    val imageUrls = ArrayList<String>()

    var lpUrl = ""
    var privacyPolicyUrl = ""
    /**
     * Stays at DEFAULT_CLOSE_SEC unless the option parses to a positive number.
     */
    var closeSec = DEFAULT_CLOSE_SEC
    var clickValidTiming = ClickValidTiming.FINISH

    /**
     * Option value 1 maps to ALWAYS; any other value, or no value, maps to FINISH.
     */
    enum class ClickValidTiming {
        FINISH,
        ALWAYS,
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${getLogPrefix()}: init")

        // The options bundle keeps one string list per country code; only the list for
        // Util.currentCountryCode is read, and nothing is added when that list is absent.
        adNetworkOptions()?.getStringArrayList(Util.currentCountryCode)?.let {
            it.forEach { str ->
                imageUrls.add(str)
            }
        }

        lpUrl = adNetworkOptions()?.getString(KEY_LP_URL) ?: ""
        privacyPolicyUrl = adNetworkOptions()?.getString(KEY_PRIVACY_POLICY_URL) ?: ""

        try {
            // toIntOrNull yields null for non-numeric text: "abc" becomes 5, "0" and "-3" parse
            // but fail the positive check and become 5, while "8" stays 8.
            closeSec = adNetworkOptions()?.getString(KEY_CLOSE_SEC)?.toIntOrNull() ?: DEFAULT_CLOSE_SEC
            if (closeSec <= 0) {
                closeSec = DEFAULT_CLOSE_SEC
            }
        } catch (e: Exception) {
        }

        try {
            playedEventInterval = adNetworkOptions()?.getString(KEY_PLAYED_EVENT_INTERVAL)?.toIntOrNull() ?: 0
        } catch (e: Exception) {
        }

        try {
            // Only the text "1" selects ALWAYS, so "2", "true" or an empty string all give FINISH.
            clickValidTiming = if (adNetworkOptions()?.getString(KEY_CLICK_VALID_TIMING)?.toIntOrNull() == 1) {
                ClickValidTiming.ALWAYS
            } else {
                ClickValidTiming.FINISH
            }
        } catch (e: Exception) {
        }

        try {
            adCloseBeforeTransition = if (adNetworkOptions()?.getString(KEY_AD_CLOSE_BEFORE_TRANSITION)?.toIntOrNull() == 1) {
                1
            } else {
                0
            }
        } catch (e: Exception) {
        }

        // Without a manager, preload loads nothing and preparedAdList stays empty, so isPrepared
        // stays false.
        if (imageUrls.isNotEmpty()) {
            downloadManager = AdfurikunAdDownloadManager().apply {
                init(createDownloadListener())
            }
        }
        try {
            // The default of 0 turns the daily cap off in checkFrequency.
            playbackFrequency = adNetworkOptions()?.getString(KEY_PLAYBACK_FREQUENCY)?.toIntOrNull() ?: 0
        } catch (e: Exception) {
        }
    }

    override fun isCheckParams(options: Bundle?): Boolean {
        // The parameters are valid when the current country has at least one image URL.
        val size = options?.getStringArrayList(Util.currentCountryCode)?.size ?: 0
        return size > 0
    }

    override fun getAdNetworkKey(): String {
        return "9998"
    }

    override fun getAdNetworkName(): String {
        return "Own Company Ads"
    }

    override fun isEnable(): Boolean {
        return true
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun isPrepared(): Boolean {
        val prepared = preparedAdList().isNotEmpty()
        // Not prepared while a load is in progress, even if files remain from an earlier load,
        // nor once the daily play limit is reached (a load reuses a prepared ad without preload).
        val result = prepared && !mIsLoading && checkFrequency()
        LogUtil.debug("adfurikun", "${getLogPrefix()}: try isPrepared: $result")
        return result
    }

    /**
     * After this, downloadManager is null, so preload skips loading and preparedAdList returns an
     * empty list.
     */
    override fun destroy() {
        super.destroy()
        imageUrls.clear()
        downloadIndex = 0
        downloadManager?.destroy()
        downloadManager = null
        downloadListener = null
    }

    override fun play() {
        super.play()
        // With no current activity nothing is launched and the playing flag is left unset; the
        // static field is how the ad screen reaches this worker.
        AdfurikunSdk.getCurrentActivity()?.let {
            AdfurikunRewardAd.sAdNetworkWorker = this
            val intent = Intent(it, AdfurikunRewardAd::class.java)
            it.startActivity(intent)
            setPlaying(true)
        }
    }

    override fun preload() {

        // Prevents a second walk from starting over the same index while one is still running.
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${getLogPrefix()} : preload() already loading. skip")
            return
        }

        // frequency check
        if (!checkFrequency()) {
            // A capped load fails at once, before the prepared list is cleared.
            notifyLoadFail(AdNetworkError(getAdNetworkKey()))
            LogUtil.detail("adfurikun", "${getLogPrefix()} : preload() frequency limit")
            return
        }

        if (downloadManager != null) {
            super.preload()
            // Resetting the index and emptying the prepared list first keeps files from an earlier
            // load from counting toward this load's success.
            downloadIndex = 0
            preparedAdList().clear()
            downloadNextImage()
        }
    }

    /**
     * Compares today's date as yyyyMMdd with the stored last-impression date. With
     * playbackFrequency 3 on the same day, a count of 2 allows play and a count of 3 blocks it. On
     * a different day the stored date is removed and play is allowed.
     */
    fun checkFrequency(): Boolean {
        if (playbackFrequency == 0) {
            return true
        }
        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        if (today == FileUtil.getInHouseAdLastImpDate()) {
            val count = FileUtil.getInHouseAdFrequency(mUserAdId)
            LogUtil.detail("adfurikun", "${getLogPrefix()} : check frequency count $count, max: $playbackFrequency")
            return count < playbackFrequency
        } else {
            FileUtil.removeInHouseAdLastImpDate()
            return true
        }
    }

    /**
     * The listener is built once and reused. Every finished download reports an event, advances
     * the index and continues the walk, so one failed image does not stop the rest.
     */
    private fun createDownloadListener(): AdfurikunAdDownloadManager.Listener {
        if (downloadListener == null) {
            this.downloadListener = object : AdfurikunAdDownloadManager.Listener {
                override fun onDownloadFinish(response: AdfurikunAdDownloadManager.Response) {
                    if (response.isCached) {
                        sendImageRewardDownloadCache(response.contentsUrl)
                    } else if (response.isSuccess) {
                        sendImageRewardDownloadSuccess(response)
                    } else {
                        sendImageRewardDownloadFailed(response)
                    }
                    downloadIndex++
                    downloadNextImage()
                }
            }
        }
        return downloadListener as AdfurikunAdDownloadManager.Listener
    }

    /**
     * Runs from preload and from the download listener, so it locks on this worker. Cached entries
     * recurse at once, while uncached ones start a download and return until the listener calls
     * back. For URLs [a, b] with a cached, a is reported as cached, the index moves to 1 and b's
     * download starts.
     */
    @Synchronized
    private fun downloadNextImage() {

        if (imageUrls.size > downloadIndex) {

            downloadManager?.apply {
                if (setupValidAdCache(imageUrls[downloadIndex])) {
                    sendImageRewardDownloadCache(imageUrls[downloadIndex])
                    downloadIndex++
                    downloadNextImage()
                } else {
                    startDownload(imageUrls[downloadIndex])
                }
            }
        } else {
            // Success needs just one prepared file: three URLs with two failed downloads still
            // notify success.
            downloadIndex = 0
            if (preparedAdList().isNotEmpty()) {
                notifyPrepareSuccess()
            } else {
                notifyLoadFail(AdNetworkError(getAdNetworkKey()))
            }
        }
    }

    fun preparedAdList(): ArrayList<File> {
        // With no manager, a new empty list is returned on each call, so clearing it changes
        // nothing.
        return downloadManager?.prepareAdList ?: arrayListOf()
    }

    fun failedPlaying() {
        notifyFailedPlaying()
    }

    fun startPlaying() {
        // This per-user count is the one checkFrequency reads; it is incremented before listeners
        // hear that playback started.
        FileUtil.incrementInHouseAdFrequency(mUserAdId)
        notifyStartPlaying()
    }

    fun adClose() {
        notifyAdClose()
    }

    fun finishPlaying() {
        notifyFinishPlaying()
    }

    fun onClick() {
        notifyClick()
    }

    fun sendDisplayedCloseButtonEvent() {
        // UI, application-state and interval events are sent on every call, unlike download
        // events.
        val informationArray = JSONArray().apply {
            put(JSONObject().put("key", "result").put("value", "displayed_close_button"))
        }
        AdfurikunEventTracker.sendInfo(mediatorCommon(), "image_reward_ui", informationArray)
    }

    fun sendApplicationStateEvent(isForeground: Boolean) {
        val informationArray = JSONArray().apply {
            put(JSONObject().put("key", "result").put("value", if (isForeground) {
                "foreground"
            } else {
                "background"
            }))
        }
        AdfurikunEventTracker.sendInfo(mediatorCommon(), "application_state", informationArray)
    }

    fun sendPlayedIntervalEvent(time: Int) {
        val informationArray = JSONArray().apply {
            put(JSONObject().put("key", "time").put("value", time.toString()))
        }
        AdfurikunEventTracker.sendInfo(mediatorCommon(), "played_interval", informationArray)
    }

    private fun sendImageRewardEvent(informationArray: JSONArray) {
        val common = mediatorCommon()
        if (common != null) {
            // Download events are sent only when the ad info's event level is EVENT_LEVEL_ALL;
            // with no common data nothing is sent.
            if (common.mGetInfo?.adInfo?.eventLevel == Constants.EVENT_LEVEL_ALL) {
                AdfurikunEventTracker.sendInfo(common, "image_reward_download", informationArray)
            }
        }
    }

    fun sendImageRewardDownloadCache(url: String) {
        val informationArray = JSONArray().apply {
            put(JSONObject().put("key", "result").put("value", "Cached"))
            put(JSONObject().put("key", "contents_url").put("value", url))
        }
        sendImageRewardEvent(informationArray)
    }

    fun sendImageRewardDownloadSuccess(response: AdfurikunAdDownloadManager.Response) {
        val informationArray = JSONArray().apply {
            put(JSONObject().put("key", "result").put("value", "OK"))
            put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
            put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
            put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
            put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
            // The listener sends this event before it increments downloadIndex, so the value is
            // the position of this image in imageUrls.
            put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))
        }
        sendImageRewardEvent(informationArray)
    }

    fun sendImageRewardDownloadFailed(response: AdfurikunAdDownloadManager.Response) {
        val informationArray = JSONArray().apply {
            put(JSONObject().put("key", "result").put("value", "NG"))
            put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
            put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
            put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
            put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
            put(JSONObject().put("key", "fail_reason").put("value", response.errorMessage))
            put(JSONObject().put("key", "downloaded_contents_size").put("value", response.downloadedContentsSize.toString()))
            put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))
        }
        sendImageRewardEvent(informationArray)
    }

    companion object {
        /**
         * The close delay used when close_sec is missing, not numeric or not positive.
         */
        const val DEFAULT_CLOSE_SEC = 5
        /**
         * Keys into the network options bundle that initWorker reads; each value is parsed from a
         * string.
         */
        const val KEY_LP_URL = "lp_url"
        const val KEY_PRIVACY_POLICY_URL = "privacy_url"
        const val KEY_CLOSE_SEC = "close_sec"
        const val KEY_PLAYED_EVENT_INTERVAL = "played_event_interval"
        const val KEY_CLICK_VALID_TIMING = "click_valid_timing"
        const val KEY_AD_CLOSE_BEFORE_TRANSITION = "ad_close_before_transition"
        const val KEY_PLAYBACK_FREQUENCY = "playback_frequency"
    }
}
