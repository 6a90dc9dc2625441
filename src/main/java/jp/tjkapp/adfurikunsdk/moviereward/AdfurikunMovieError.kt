/*
 * Holds the category of a movie ad error and an optional list of per-network errors. It derives a
 * numeric code and an English message from the category. The category is OTHER_ERROR unless a
 * constructor or the internal setter changes it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class AdfurikunMovieError {
    enum class MovieErrorType {
        NO_AD,
        NO_NETWORK,
        LOADING,
        INVALID_APP_ID,
        API_REQUEST_FAILURE,
        NO_SUPPORT_API_VERSION,
        PLAYER_ITEM_LOAD_FAILURE,
        PLAYER_ITEM_PLAY_FAILURE,
        OTHER_ERROR
    }

    enum class BannerErrorType {
        NOT_NATIVE_ID,
        SETTING_EMPTY,
        BAD_REQUEST,
        ADAPI_ERR,
        CONNECT_ERR,
        UNKNOWN_ERR,
        AD_EMPTY,
        NOT_FOUND,
        NO_SUPPORT_API,
        NO_SUPPORT_TYPE,
        NO_ERROR
    }

    /**
     * OTHER_ERROR unless a constructor or setErrorType replaces it.
     */
    private var errorType = MovieErrorType.OTHER_ERROR
    /**
     * Null unless the two-argument constructor supplies a list.
     */
    private var adNetworkErrors: List<AdNetworkError>? = null

    constructor() {
        errorType = MovieErrorType.OTHER_ERROR
    }

    constructor(errorType: MovieErrorType) {
        this.errorType = errorType
    }

    constructor(
        errorType: MovieErrorType,
        adNetworkErrorList: List<AdNetworkError>?
    ) {
        this.errorType = errorType
        adNetworkErrors = adNetworkErrorList
    }

    fun getErrorType(): MovieErrorType {
        return errorType
    }

    /**
     * Internal, so only this module can change the category after construction.
     */
    internal fun setErrorType(errorType: MovieErrorType) {
        this.errorType = errorType
    }

    val adNetworkErrorList: List<AdNetworkError>?
        get() = adNetworkErrors

    val errorCode: Int
        get() = errorType.ordinal

    val errorMessage: String
        get() = when (errorType) {
            MovieErrorType.NO_AD -> "no ad"
            MovieErrorType.NO_NETWORK -> "no network"
            MovieErrorType.LOADING -> "loading"
            MovieErrorType.INVALID_APP_ID -> "invalid app id"
            MovieErrorType.API_REQUEST_FAILURE -> "api request failure"
            MovieErrorType.NO_SUPPORT_API_VERSION -> "not supported api version"
            MovieErrorType.PLAYER_ITEM_LOAD_FAILURE -> "player item load failure"
            MovieErrorType.PLAYER_ITEM_PLAY_FAILURE -> "player item play failure"
            MovieErrorType.OTHER_ERROR -> "other error"
        }
}
