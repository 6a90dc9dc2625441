// Stand-in for the MoPub SDK's NativeErrorCode: why a native ad load failed. Only the codes the
// project uses.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL,
    NATIVE_ADAPTER_CONFIGURATION_ERROR
}
