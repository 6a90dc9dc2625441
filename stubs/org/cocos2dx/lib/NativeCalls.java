// Stand-in for the Cocos2d-x game's native side (with stubs/native/cocos_game.c): every native
// method of the Cocos2d-x bridges hands its call here as one line, e.g.
// "AdfurikunInterstitialActivityBridge.onPrepareSuccess(APPID, true)", for examples to print and
// tests to read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public final class NativeCalls {
    private static final List<String> sCalls = new ArrayList<>();

    private NativeCalls() {
    }

    // Called from the native side.
    public static synchronized void record(String call) {
        sCalls.add(call);
    }

    // The lines recorded so far, oldest first (a copy).
    public static synchronized List<String> calls() {
        return new ArrayList<>(sCalls);
    }

    public static synchronized void clear() {
        sCalls.clear();
    }
}
