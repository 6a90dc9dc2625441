package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.os.Bundle

/**
 * What every network worker has: the mediator that created it, its activity, options, user ad id
 * and ad kind, the loading state, and the notifications that reach the mediator.
 */
abstract class AdNetworkWorkerCommon {
    enum class MediaType {
        Image,
        Movie,
        Unknown
    }

    /**
     * Null until init. Until then, every notification to the mediator does nothing.
     */
    private var mediator: BaseMediatorCommon? = null
    private var activity: Activity? = null
    private var options: Bundle? = null
    private var adKind = Constants.MOVIE_TYPE_UNKNOWN
    private var retryCount = 0
    private var playing = false

    var mIsLoading: Boolean = false
    var mSdkVersion: String = ""
    var mUserAdId: String? = null
    var mIsTestMode: Boolean = false

    /**
     * Sets the worker up for the mediator; it starts its network only when the network's SDK is
     * present and the options hold what it needs. Returns whether it did.
     */
    internal fun init(mediator: BaseMediatorCommon, activity: Activity?, options: Bundle?, userAdId: String?, adKind: Int): Boolean {
        this.mediator = mediator
        this.activity = activity
        this.options = options
        this.adKind = adKind
        mUserAdId = userAdId
        // Test mode needs both the worker's support and the SDK-wide switch.
        mIsTestMode = isProvideTestMode() && AdfurikunSdk.isAdNetworkTestMode()
        // The mediator, activity, options and ids are stored before these checks, so a worker that
        // returns false still has them. initWorker runs only when both checks pass, and options
        // may be null here.
        if (!isEnable() || !isCheckParams(options)) {
            LogUtil.debug(Constants.TAG, "${getLogPrefix()}: not enabled or invalid params")
            return false
        }
        initWorker()
        return true
    }

    abstract fun getAdNetworkKey(): String

    abstract fun getAdNetworkName(): String

    abstract fun isProvideTestMode(): Boolean

    abstract fun isPrepared(): Boolean

    abstract fun isEnable(): Boolean

    abstract fun isCheckParams(options: Bundle?): Boolean

    abstract fun initWorker()

    /**
     * Marks loading. notifyPrepareSuccess, notifyLoadFail or destroy clears it.
     */
    open fun preload() {
        mIsLoading = true
    }

    open fun play() {
    }

    open fun pause() {
    }

    open fun resume() {
    }

    /**
     * Overrides should call super so loading and playing are cleared.
     */
    open fun destroy() {
        mIsLoading = false
        playing = false
    }

    fun getLogPrefix(): String = "${getAdNetworkName()}(${getAdNetworkKey()})"

    /**
     * Falls back to the SDK's current activity when init was given none.
     */
    fun getCurrentActivity(): Activity? = activity ?: AdfurikunSdk.getCurrentActivity()

    fun getAppContext(): Context? = AdfurikunSdk.appContext

    fun adNetworkOptions(): Bundle? = options

    fun mediatorCommon(): BaseMediatorCommon? = mediator

    fun isInterstitial(): Boolean = adKind == Constants.MOVIE_INTER_TYPE

    fun isNativeAd(): Boolean = adKind == Constants.MOVIE_NATIVE_TYPE

    fun isBanner(): Boolean = adKind == Constants.BANNER_NEW_TYPE

    fun isRectangle(): Boolean = adKind == Constants.BANNER_RECTANGLE_NEW_TYPE

    fun isPlaying(): Boolean = playing

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    /**
     * True when the network's SDK class is in the app.
     */
    fun isEnable(adNetworkKey: String, className: String): Boolean {
        return try {
            // Only a missing class counts as not enabled; other errors raised while loading the
            // class propagate.
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            LogUtil.debug(Constants.TAG, "$adNetworkKey: $className is not found")
            false
        }
    }

    /**
     * Null, empty and whitespace-only values are all invalid.
     */
    fun isAdNetworkParamsValid(value: String?): Boolean = !value.isNullOrBlank()

    fun getRetryCount(): Int = retryCount

    fun setRetryCount(retryCount: Int) {
        this.retryCount = retryCount
    }

    /**
     * How long a worker waits for its SDK to be ready before it gives up.
     */
    fun getRetryTimeoutSeconds(): Int = Constants.DEFAULT_ADNW_TIMEOUT

    fun notifyInitFailure(message: String) {
        // Unlike notifyLoadFail, leaves mIsLoading as it is.
        mediator?.onWorkerLoadFail(this, AdNetworkError(getAdNetworkKey(), errorMessage = message))
    }

    fun notifyLoadFail(error: AdNetworkError) {
        mIsLoading = false
        mediator?.onWorkerLoadFail(this, error)
    }

    /**
     * Reports the network's load failure to the configuration's error URL.
     */
    fun sendLoadFail(adNetworkKey: String, errorCode: Int = 0, errorMessage: String? = null, isMovie: Boolean = false) {
        // Sent only when the configuration has a valid error event with a non-blank URL.
        AdfurikunEventTracker.sendLoadError(mediator, adNetworkKey, errorCode, errorMessage, isMovie)
    }

    fun notifyClick() {
        mediator?.onWorkerClick(this)
    }
}
