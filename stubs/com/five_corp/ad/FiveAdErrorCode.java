// Stand-in for the Five SDK's FiveAdErrorCode: the error of a failed load, with its code.
package com.five_corp.ad;

public final class FiveAdErrorCode {

    private final int value;

    FiveAdErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
