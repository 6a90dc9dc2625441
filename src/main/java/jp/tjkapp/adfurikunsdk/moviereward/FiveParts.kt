package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

/**
 * The view that the Five SDK made for a loaded ad, with the worker that loaded it.
 */
class FiveParts(val worker: LightAdWorker?, val nativeAdView: View?)
