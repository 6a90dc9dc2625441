package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Settings that the app gives for every network: the user's age and gender, and the sound.
 */
object AdfurikunMovieOptions {
    var commonUserAge: Int = 0
    var commonUserGender: AdfurikunSdk.Gender? = null
    var soundStatus: AdfurikunSdk.Sound? = null
}
