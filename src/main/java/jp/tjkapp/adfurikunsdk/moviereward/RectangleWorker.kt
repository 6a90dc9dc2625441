package jp.tjkapp.adfurikunsdk.moviereward

/**
 * A worker for 300x250 rectangles.
 */
abstract class RectangleWorker : NativeAdWorker()
