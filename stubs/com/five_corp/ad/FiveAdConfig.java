// Stand-in for the Five SDK's FiveAdConfig: the settings given to FiveAd.initialize() (the
// stand-in reads none of them).
package com.five_corp.ad;

import java.util.EnumSet;

public class FiveAdConfig {

    public final String appId;
    public EnumSet<FiveAdFormat> formats;
    public boolean isTest;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
