// Stand-in for the MoPub SDK's SdkConfiguration: what MoPub.initializeSdk() is given. Built from an
// ad unit id; the stand-in SDK reads nothing from it.
package com.mopub.common;

public class SdkConfiguration {

    private SdkConfiguration() {
    }

    public static class Builder {

        /**
         * Ignores the ad unit id, unlike MoPub's builder, which keeps it.
         */
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
