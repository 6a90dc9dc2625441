// Stand-in for the Five SDK's FiveAdState: the load state of an ad.
package com.five_corp.ad;

public enum FiveAdState {
    NOT_LOADED,
    LOADING,
    LOADED
}
