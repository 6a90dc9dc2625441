// Stand-in for the MoPub SDK's AdData: what the host gives an adapter (BaseAd) to load, here only
// the ad unit's extras (for the project's adapters, "appid").
package com.mopub.mobileads;

import java.util.Map;

public class AdData {

    private final Map<String, String> extras;

    public AdData(Map<String, String> extras) {
        this.extras = extras;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
