/*
 * Banner type of native ad info; its arguments go unchanged to AdfurikunNativeAdInfo.
 */
package jp.tjkapp.adfurikunsdk.moviereward

class AdfurikunBannerAdInfo(worker: NativeAdWorker?, adNetworkKey: String, adNetworkUniqueId: String?, fiveParts: FiveParts? = null) :
        AdfurikunNativeAdInfo(worker, adNetworkKey, adNetworkUniqueId, fiveParts)
