package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Size in pixels of the view that a native ad is shown in.
 */
data class AdfurikunViewHolder(val width: Int, val height: Int)
