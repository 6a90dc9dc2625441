// Stand-in for Cocos2d-x's Cocos2dxGLSurfaceView: the game's view, reachable through
// getInstance(); queueEvent runs the event later on the main looper (the game's GL thread in
// Cocos2d-x).
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void queueEvent(Runnable event) {
        mHandler.post(event);
    }
}
