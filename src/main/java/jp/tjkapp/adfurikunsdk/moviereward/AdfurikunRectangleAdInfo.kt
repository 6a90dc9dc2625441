package jp.tjkapp.adfurikunsdk.moviereward

class AdfurikunRectangleAdInfo(worker: NativeAdWorker?, adNetworkKey: String, adNetworkUniqueId: String?, fiveParts: FiveParts? = null) :
        AdfurikunNativeAdInfo(worker, adNetworkKey, adNetworkUniqueId, fiveParts)
