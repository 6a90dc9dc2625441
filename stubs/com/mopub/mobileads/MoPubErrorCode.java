// Stand-in for the MoPub SDK's MoPubErrorCode: why a load or a show failed, with a numeric code
// (intCode). Only the codes the project uses.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL(1),
    ADAPTER_CONFIGURATION_ERROR(2),
    VIDEO_PLAYBACK_ERROR(3);

    private final int intCode;

    MoPubErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
