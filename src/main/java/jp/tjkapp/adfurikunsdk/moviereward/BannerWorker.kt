package jp.tjkapp.adfurikunsdk.moviereward

/**
 * A worker for 320x50 banners (and, for the networks that serve both, rectangles).
 */
abstract class BannerWorker : NativeAdWorker()
