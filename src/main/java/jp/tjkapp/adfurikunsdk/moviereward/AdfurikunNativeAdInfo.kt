package jp.tjkapp.adfurikunsdk.moviereward

/**
 * What a native ad's load tells the app: the network, the network's id of the ad, its texts and
 * its media type (an AdNetworkWorkerCommon.MediaType name).
 */
open class AdfurikunNativeAdInfo(
        val worker: NativeAdWorker?,
        val adNetworkKey: String,
        val adNetworkUniqueId: String?,
        val title: String? = null,
        val description: String? = null,
        val fiveParts: FiveParts? = null
) {
    private var mediaTypeStatus = AdNetworkWorkerCommon.MediaType.Unknown.name

    constructor(worker: NativeAdWorker?, adNetworkKey: String, adNetworkUniqueId: String?, fiveParts: FiveParts?) :
            this(worker, adNetworkKey, adNetworkUniqueId, null, null, fiveParts)

    fun getMediaTypeStatus(): String = mediaTypeStatus

    fun setMediaTypeStatus(mediaTypeStatus: String) {
        this.mediaTypeStatus = mediaTypeStatus
    }
}
