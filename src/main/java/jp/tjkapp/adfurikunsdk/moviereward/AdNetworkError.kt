package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Why one ad network could not fill; collected in AdfurikunMovieError.adNetworkErrorList.
 */
class AdNetworkError(val adNetworkKey: String, val errorCode: Int? = null, val errorMessage: String? = null)
