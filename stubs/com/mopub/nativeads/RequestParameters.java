// Stand-in for the MoPub SDK's RequestParameters: targeting for a native ad request. The project
// sets none.
package com.mopub.nativeads;

public class RequestParameters {

    private RequestParameters() {
    }

    public static class Builder {

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
