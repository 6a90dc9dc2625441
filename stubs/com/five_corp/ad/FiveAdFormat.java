// Stand-in for the Five SDK's FiveAdFormat: the ad formats an app asks for in FiveAdConfig.
package com.five_corp.ad;

public enum FiveAdFormat {
    VIDEO_REWARD,
    W320_H180,
    CUSTOM_LAYOUT
}
