// Stand-in for Cocos2d-x's Cocos2dxActivity: the game's activity, which puts the game's
// Cocos2dxGLSurfaceView on screen when it is created (runOnUiThread is Activity's own).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
