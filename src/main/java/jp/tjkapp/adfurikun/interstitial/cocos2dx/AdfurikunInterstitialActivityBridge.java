/*
 * Connects the game's native side to the Adfurikun interstitial SDK. Static calls from the game
 * post their work to the UI thread of the stored activity, where each app ID gets one
 * AdfurikunInter kept in a shared map, and listener events return through the native methods
 * tagged with that ID. An instance of the bridge records the activity and forwards its lifecycle
 * calls, so it must be constructed before any static call does anything. The lifecycle state is
 * kept in static fields, and it decides whether a new ad is resumed at once and whether destroyed
 * IDs are rebuilt for a new activity.
 */
package jp.tjkapp.adfurikun.interstitial.cocos2dx;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunInter;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunInterListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.InterData;

public class AdfurikunInterstitialActivityBridge {
	
	// Constant values
	private static final String PLATFORM_TYPE = "cocos";
	private static final String VERSION_NAME = "3.9.0";

	/**
	 * Set only by the constructor; while it is null, every posted call is dropped by
	 * runOnUiThread.
	 */
	private static Activity mActivity;

	// Synchronized, since isPrepared reads it on the game thread while the UI thread changes it.
	private static Map<String,AdfurikunInter> mInterstitialMap = Collections.synchronizedMap(new HashMap<String,AdfurikunInter>());
	private static String mAppId = null;
	// The app IDs that onDestroy destroyed, initialized again by the next bridge.
	private static ArrayList<String> mDestroyedAppIds = new ArrayList<>();

	/**
	 * Reuses an existing instance for the ID, so repeated calls keep one listener per ID; the
	 * platform info is set again on every call.
	 */
	public static void initializeWithAppID(final String appId) {
		
		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {
				AdfurikunInter adfurikunInter;
				
				if( mInterstitialMap.containsKey(appId) ){
					adfurikunInter = mInterstitialMap.get(appId);
				}else{
					adfurikunInter = new AdfurikunInter(appId, mActivity);
					adfurikunInter.setAdfurikunInterListener(new AdfurikunInterDelegate(appId));
					mInterstitialMap.put(appId,adfurikunInter);
				}
				AdfurikunSdk.setPlatformInfo(PLATFORM_TYPE, VERSION_NAME);

				//Setting AdfurikunInter
				if( mActivityLifecycleState == LIFECYCLE_RESUME ){
					// An ad created after the activity has already resumed would otherwise miss
					// its onResume; in the pause or destroy state nothing is called.
					adfurikunInter.onResume();
				}

				// Lifecycle callbacks act only on this most recently initialized app ID.
				mAppId = appId;
			}
		});
	}

	/**
	 * Does nothing for an ID that was never initialized or was cleared by onDestroy; because
	 * initialization is also posted, a load issued right after it runs after it in the UI queue.
	 */
	public static void load(final String appId) {
		
		runOnUiThread(mActivity, new Runnable() {
			@Override
			public void run() {
				if( mInterstitialMap.containsKey(appId) ){
					mInterstitialMap.get(appId).load();
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread rather than being posted, so it answers false until the posted
	 * initialization has run.
	 */
	public static boolean isPrepared(String appId) {
		
		// One lookup, so an entry removed meanwhile reads as not prepared.
		AdfurikunInter adfurikunInter = mInterstitialMap.get(appId);
		if( adfurikunInter != null ){
			return adfurikunInter.isPrepared();
		}else{
			return false;
		}
	}

	public static void play(final String appId) {

		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {
				if( mInterstitialMap.containsKey(appId) ){
					mInterstitialMap.get(appId).play();
				}
			}
		});
		
	}
	
	//Life Cycle
	private static int mActivityLifecycleState;
	/**
	 * The state starts at 0, which matches none of these, so no ad is resumed before the first
	 * onResume.
	 */
	private static int LIFECYCLE_RESUME = 1;
	private static int LIFECYCLE_PAUSE = 2;
	private static int LIFECYCLE_DESTROY = 3;

	public AdfurikunInterstitialActivityBridge(Activity activity) {
		mActivity = activity;
		
		// After onDestroy the map is empty, so every app ID it held is initialized again against
		// the new activity.
		if( mActivityLifecycleState == LIFECYCLE_DESTROY ){
			for( String appId : mDestroyedAppIds ){
				initializeWithAppID(appId);
			}
		}
	}

	/**
	 * Only the instance for the last initialized ID is resumed; other IDs in the map get no call.
	 * Before any initialization mAppId is null, and the lookup finds nothing.
	 */
	public void onResume(){
		mActivityLifecycleState = LIFECYCLE_RESUME;
		
		if( mInterstitialMap.containsKey(mAppId) ){
			mInterstitialMap.get(mAppId).onResume();
		}
	}

	public void onPause(){
		mActivityLifecycleState = LIFECYCLE_PAUSE;
		
		if( mInterstitialMap.containsKey(mAppId) ){
			mInterstitialMap.get(mAppId).onPause();
		}
	}

	public void onDestroy(){
		mActivityLifecycleState = LIFECYCLE_DESTROY;
		
		// Every instance holds this activity: each is destroyed, and removing the entries makes
		// the next initializeWithAppID create a new instance bound to the current activity.
		mDestroyedAppIds = new ArrayList<>(mInterstitialMap.keySet());
		for( String appId : mDestroyedAppIds ){
			mInterstitialMap.remove(appId).onDestroy();
		}
	}

	//native method
	public static native void onPrepareSuccess(String appId, boolean isPrepared);
	public static native void onPrepareFailure(String appId, int errorType);
	public static native void onStartPlaying(String appId, String adnetworkKey);
	public static native void onFailedPlaying(String appId);
	public static native void onFinishedPlaying(String appId);
	public static native void onAdClose(String appId);
	public static native void onClick(String appId);

	/**
	 * Work is silently skipped when no activity has been set.
	 */
	private static void runOnUiThread(Activity activity, Runnable runnable) {
		
		if( activity != null ){
			activity.runOnUiThread(runnable);
		}
		
	}

	/*
	 * AdfurikunInterDelegate
	 */
	private static class AdfurikunInterDelegate implements AdfurikunInterListener {
		
		/**
		 * The listener methods do not receive the app ID, so each delegate keeps the ID it was
		 * created for.
		 */
		private String mAppId;

		public AdfurikunInterDelegate(String appId) {
			mAppId = appId;
		}
		
		@Override
		public void onPrepareSuccess(boolean isPrepared) {
			AdfurikunInterstitialActivityBridge.onPrepareSuccess(mAppId, isPrepared);
		}
		
		@Override
		public void onPrepareFailure(AdfurikunMovieError error) {
			// The error type is sent as its enum ordinal, so the native side must follow the same
			// order.
			AdfurikunInterstitialActivityBridge.onPrepareFailure(mAppId, error.getErrorType().ordinal());
		}
		
		@Override
		public void onStartPlaying(InterData entryInfo) {
			AdfurikunInterstitialActivityBridge.onStartPlaying(mAppId, entryInfo.getAdnetworkKey());
		}
		
		@Override
		public void onFailedPlaying(InterData entryInfo) {
			AdfurikunInterstitialActivityBridge.onFailedPlaying(mAppId);
		}
		
		@Override
		public void onFinishedPlaying(InterData entryInfo) {
			AdfurikunInterstitialActivityBridge.onFinishedPlaying(mAppId);
		}
		
		/**
		 * Intentionally forwards nothing to the native side.
		 */
		@Override
		public void onStartShowing(InterData entryInfo) {
		}
		
		@Override
		public void onAdClose(InterData entryInfo) {
			AdfurikunInterstitialActivityBridge.onAdClose(mAppId);
		}
		
		@Override
		public void onClick(InterData entryInfo) {
			AdfurikunInterstitialActivityBridge.onClick(mAppId);
		}
	}

}
