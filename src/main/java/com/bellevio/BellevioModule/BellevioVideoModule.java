/*
 * Bridges a Cocos2d-x game's native code to a reward-video ad class. Native code calls the static
 * methods here, and results go back through the native callbacks. setMainActivity must run before
 * init, because init only schedules ad setup when an activity is stored. showMovie and
 * checkShowMovie queue their work on the GL thread and use the shared ad object that init creates.
 * The listener reports completion or cancellation to native code and asks for a new ad after each
 * close, so an ad can be loaded between plays.
 */
package com.bellevio.BellevioModule;

import android.util.Log;

import com.ad_stir.videoreward.BellevioVideoReward;
import com.ad_stir.videoreward.BellevioVideoRewardListener;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class BellevioVideoModule {
    /**
     * Held statically, and init does nothing while it is still null.
     */
    private static Cocos2dxActivity _main = null;

    // movie
    private static BellevioVideoReward _bellevioVideoReward;
    /**
     * Written only inside checkShowMovie's queued GL-thread runnable, and read by the caller's
     * thread when checkShowMovie returns.
     */
    public static boolean _bCanShow = false;

    // cpp呼び出し用
    // 動画再生中にキャンセル時
    public static native void onVideoCancel();
    // 動画再生中に正常終了時
    public static native void onVideoCompletedSuccess();
    // checkShowMovie確認終了時
    public static native void onVideoEnabled(boolean value);
    

    // ======================================================================
    // メインアクティビティ
    // ======================================================================
    public static void setMainActivity(Cocos2dxActivity act) {
        _main = act;
    }

    // アドオンの初期化・設定
    public static void init(final String mediaID, final int spotID) {
        Log.d("BellevioVideoModule", "media ID=[" + mediaID + "]"
                + " SpotID=[" + spotID + "]");

        if (_main != null) {
            // Ad setup runs on the UI thread, so init returns before the ad object exists.
            _main.runOnUiThread(new Runnable() {
                public void run() {
                    // ads-tir用動画Init
                    int spot[] = { spotID };
                    BellevioVideoReward.init(_main, mediaID, spot);
                    
                    // リスナ設定
                    _bellevioVideoReward = new BellevioVideoReward(_main, mediaID, spotID);
                    // The listener is attached before load so that callbacks from this first load
                    // reach it.
                    _bellevioVideoReward.setBellevioVideoRewardListener(AdListener);
                    
                    // 動画取得要求
                    _bellevioVideoReward.load();
                }
            });
        }
    }

    // ======================================================================
    // 動画表示
    // ======================================================================
    public static void showMovie () {
		Log.d("BellevioVideoReward", "showMovie");
    	
    	// The work is queued on the GL thread, so showMovie returns before the check or the
    	// display happens.
    	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable () {
    		public void run () {
                // Runs on the GL thread and assumes init already ran; _bellevioVideoReward is null
                // until the UI-thread runnable in init has executed.
                if(_bellevioVideoReward.canShow()) {
                    _bellevioVideoReward.showRewardVideo();
                } else {
            		Log.d("BellevioVideoReward", "don't canShow");
                }
		    }
		});
	}

    // ======================================================================
    // 動画のチェック(true=再生可 false=再生不可)
    // 結果は非同期でonVideoEnabledに通知され、戻り値は前回の確認結果
    // ======================================================================
	public static boolean checkShowMovie () {
		Log.d("BellevioVideoReward", "checkShowMovie");
		
    	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable () {
    		public void run () {
    	        // Cleared first so that a check which finds no ad reports false rather than a
    	        // stale true.
    	        _bCanShow = false;
                if(_bellevioVideoReward.canShow()) {
            		Log.d("BellevioVideoReward", "can Show！！");
            		_bCanShow = true;
                } else {
            		Log.d("BellevioVideoReward", "don't canShow");
                }
                // Called on the GL thread once _bCanShow holds this check's result.
                onVideoEnabled(_bCanShow);
		    }
		});
    	
    	return _bCanShow;
	}
	
    // ======================================================================
    // リスナー
    // ======================================================================
    private static BellevioVideoRewardListener AdListener = new BellevioVideoRewardListener() {
	    @Override
        public void onLoad(int spot_no) {
            Log.d("BellevioVideoModule", "onLoad[java側]");
        }
	
        @Override
        public void onFailed(int spot_no) {
            Log.d("BellevioVideoModule", "onFailed[java側]");
        }

        @Override
        public void onStart(int spot_no) {
            Log.d("BellevioVideoModule", "onStart[java側]");
        }

        @Override
        public void onStartFailed(int spot_no) {
            Log.d("BellevioVideoModule", "onStartFailed[java側]");
        }
	
        // 動画再生完了
        @Override
        public void onFinished(int spot_no) {
            Log.d("BellevioVideoModule", "onFinished[java側]");
            // The native completion callback fires on finish, not in onReward, which only logs.
            onVideoCompletedSuccess();
        }
	
        @Override
        public void onReward(int spot_no) {
            Log.d("BellevioVideoModule", "onReward[java側]");
        }
	
        // 動画再生キャンセル
        @Override
        public void onRewardCanceled(int spot_no) {
            Log.d("BellevioVideoModule", "onRewardCanceled[java側]");
            // Tells native code that the video was cancelled during play.
            onVideoCancel();
        }
	
	    @Override
	    public void onClose(int spot_no) {
            Log.d("BellevioVideoModule", "onClose[java側]");
	        // Requests the next ad after each close, so a later canShow check can find one loaded.
	        _bellevioVideoReward.load();
	    }
	};

	// ======================================================================
    // エンジンが使えなくなった場合
    // ======================================================================
    public static void pause() {
        // The null guard lets these lifecycle hooks run before init's UI-thread setup has created
        // the object, in which case they do nothing.
        if(_bellevioVideoReward != null) {
            _bellevioVideoReward.pause();
        }
    }
	
    // エンジンが復活（シーン復帰時）した場合
    public static void resume() {
        if(_bellevioVideoReward != null) {
            _bellevioVideoReward.resume();
        }
    }
    
    // 開放 
    public static void destroy() {
        if(_bellevioVideoReward != null) {
            _bellevioVideoReward.destroy();
        }
    }
}
