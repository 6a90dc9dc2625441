/*
 * Connects the game's native side to the Adfurikun native ad SDK. Each app ID maps to an
 * AdfurikunNativeAd whose view sits in one shared FrameLayout added to the activity's content, and
 * that layout's margins place it on screen. Static calls post to the UI thread; the frame setters
 * turn game coordinates into pixels using the window's decor view size, and listener events go
 * back through the native methods. The constructor stores the activity and, after onDestroy,
 * rebuilds the ads from the frames saved by init, so it must come before the static calls.
 */
package jp.tjkapp.adfurikun.nativead.cocos2dx;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

public class AdfurikunNativeAdActivityBridge {

	// Constant values
	private static final String PLATFORM_TYPE = "cocos";
	private static final String VERSION_NAME = "3.9.0";

	/**
	 * A plain HashMap, written by the posted UI work and by the lifecycle methods; missing IDs
	 * read as null.
	 */
	private static HashMap<String, AdfurikunNativeAd> mNativeAdMap = new HashMap<>();
	private static Activity mActivity;
	// The frame each app ID was initialized with, kept so the constructor can rebuild its ad
	// after onDestroy.
	private static HashMap<String, int[]> mInitFrames = new HashMap<>();

	/**
	 * One layout is shared by all app IDs, so its position and visibility apply to every ad view
	 * inside it.
	 */
	public static FrameLayout mFrameLayout = null;

	/**
	 * Position and size are in pixels; they are used as given for the layout margins and the ad
	 * size.
	 */
	public static void initializeWithAppID(final String appId, final int pointX,
			final int pointY, final int width, final int height) {

		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {

				init(appId, pointX, pointY, width, height);

			}
		});
	}

	/**
	 * Creates the ad with a zero size at the top-left; a later setFrame call gives it real
	 * dimensions.
	 */
	public static void initializeWithAppID(final String appId) {

		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {

				init(appId, 0, 0, 0, 0);

			}
		});

	}

	/**
	 * Re-initializing an ID removes and replaces its previous ad, so each ID holds at most one ad
	 * and one set of listeners.
	 */
	private static void init(final String appId, final int pointX,
			final int pointY, final int width, final int height) {

		AdfurikunSdk.setPlatformInfo(PLATFORM_TYPE, VERSION_NAME);

		if (mNativeAdMap.containsKey(appId)) {
			AdfurikunNativeAd adfurikunNativeAd = mNativeAdMap.get(appId);
			if (adfurikunNativeAd != null) {
				adfurikunNativeAd.remove();
				mNativeAdMap.remove(appId);
			}
		}
		
		AdfurikunNativeAd adfurikunNativeAd = new AdfurikunNativeAd(mActivity,
				appId, width, height);
		adfurikunNativeAd
				.setAdfurikunNativeAdLoadListener(new AdfurikunNativeAdLoadDelegate());
		adfurikunNativeAd
				.setAdfurikunNativeAdVideoListener(new AdfurikunNativeAdVideoDelegate());

		mNativeAdMap.put(appId, adfurikunNativeAd);

		if (mFrameLayout == null) {
			mFrameLayout = new FrameLayout(mActivity);
		}

		// Detaches the new ad's view from any parent it has, so setFrame can add it to the shared
		// layout later.
		View adView = adfurikunNativeAd.getNativeAdView();
		if (adView != null) {
			ViewGroup parent = (ViewGroup) adView.getParent();
			if (parent != null) {
				parent.removeView(adView);
			}
		}

		// These margins place the whole shared layout, not just this ad; the ad view itself is
		// added only by setFrame.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = pointX;
		params.topMargin = pointY;

		// The layout is detached and added again with the new params, so the most recent init
		// decides where the layout sits for every ad.
		ViewGroup parent = (ViewGroup) mFrameLayout.getParent();
		if (parent != null) {
			parent.removeView(mFrameLayout);
		}

		mActivity.addContentView(mFrameLayout, params);
		// Kept hidden until showAd.
		setFrameLayoutVisible(false);

		// In the initial state (0) or the destroy state, neither resume nor pause is called.
		if (mActivityLifecycleState == LIFECYCLE_RESUME) {
			adfurikunNativeAd.resume();
		}
		if (mActivityLifecycleState == LIFECYCLE_PAUSE) {
			adfurikunNativeAd.pause();
		}
		// Saved after setup so the constructor can rebuild this ad with the same frame after
		// onDestroy.
		mInitFrames.put(appId, new int[] {pointX, pointY, width, height});

	}

	/**
	 * INVISIBLE still keeps the layout's space, and bringToFront lifts it above the content that
	 * was added earlier.
	 */
	private static void setFrameLayoutVisible(boolean isVisible) {
		if (mFrameLayout == null) {
			return;
		}

		if (isVisible) {
			mFrameLayout.setVisibility(View.VISIBLE);
			mFrameLayout.bringToFront();
		} else {
			mFrameLayout.setVisibility(View.INVISIBLE);
		}

	}

	public static void load(final String appId) {
		// The lookup runs on the UI thread too, after any initializeWithAppID posted before it, so
		// the map is only used on that thread.
		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {

				final AdfurikunNativeAd adfurikunNativeAd = getAdfurikunNativeAd(appId);
				if (adfurikunNativeAd != null) {
					adfurikunNativeAd.load();
				}

			}
		});
	}

	/**
	 * Shows the entire shared layout, so any other ad view already placed in it becomes visible
	 * too.
	 */
	public static void showAd(final String appId) {
		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {

				final AdfurikunNativeAd adfurikunNativeAd = getAdfurikunNativeAd(appId);
				if (adfurikunNativeAd != null) {
					setFrameLayoutVisible(true);
					adfurikunNativeAd.play();
				}

			}
		});

	}
	
	/**
	 * Returns null for an unknown or removed ID; callers treat null as "do nothing".
	 */
	private static AdfurikunNativeAd getAdfurikunNativeAd(final String appId){
		AdfurikunNativeAd adfurikunNativeAd = null;
		
		if( mNativeAdMap.containsKey(appId) ){
			adfurikunNativeAd = mNativeAdMap.get(appId);
		}
		
		return adfurikunNativeAd;
	}

	// Life Cycle
	private static int mActivityLifecycleState;
	private static int LIFECYCLE_RESUME = 1;
	private static int LIFECYCLE_PAUSE = 2;
	private static int LIFECYCLE_DESTROY = 3;

	public AdfurikunNativeAdActivityBridge(Activity activity) {
		mActivity = activity;

		// Every ad that onDestroy removed is initialized again with its frame.
		if (mActivityLifecycleState == LIFECYCLE_DESTROY) {
			// Each rebuild is posted, so the ads are recreated only after the constructor returns
			// and the UI thread reaches them.
			for (Map.Entry<String, int[]> entry : new HashMap<>(mInitFrames).entrySet()) {
				int[] frame = entry.getValue();
				initializeWithAppID(entry.getKey(), frame[0], frame[1], frame[2], frame[3]);
			}
		}
	}

	/**
	 * Detaches and releases the view but keeps the ad in the map, then hides the whole layout;
	 * nothing happens if the layout is gone.
	 */
	public static void disableAd(final String appId) {
		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {

				final AdfurikunNativeAd adfurikunNativeAd = getAdfurikunNativeAd(appId);
				if (adfurikunNativeAd != null && adfurikunNativeAd.getNativeAdView() != null) {

					if (mFrameLayout != null) {

						View videoView = adfurikunNativeAd.getNativeAdView();
						ViewGroup parent = (ViewGroup) videoView.getParent();
						if (parent != null) {
							parent.removeView(videoView);
						}

						adfurikunNativeAd.releaseNativeAdView();

						setFrameLayoutVisible(false);
					}
				}
			}
		});

	}

	public static void removeAd(final String appId) {
		// Runs on the UI thread, where disableAd's work then runs at once, before remove().
		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {
				final AdfurikunNativeAd adfurikunNativeAd = getAdfurikunNativeAd(appId);

				if (adfurikunNativeAd != null) {
					disableAd(appId);
					adfurikunNativeAd.remove();
					mNativeAdMap.remove(appId);
				}
				// The SDK is told to drop the ID even when no ad was found for it.
				AdfurikunSdk.removeAppId(appId);
				mInitFrames.remove(appId);
			}
		});
	}

	/**
	 * Takes pixel values directly, with no conversion from game coordinates.
	 */
	public static void setFrame(final String appId, final int pointX,
			final int pointY, final int width, final int height) {
		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {
				final AdfurikunNativeAd adfurikunNativeAd = getAdfurikunNativeAd(appId);
				if( adfurikunNativeAd != null ){
					setFrame(adfurikunNativeAd, pointX, pointY, width, height);
				}
			}
		});
	}

	public static void setConvertFrame(final String appId, final float coordinateWidth,
			final float coordinateHeight, final float pointX, float pointY,
			final float width, final float height) {
		// Flips Y from a bottom-up game coordinate space to Android's top-down one, so pointY is
		// the frame's top edge measured from the bottom. For example, with a coordinate height of
		// 1136 and a pointY of 1136, convertY becomes 0.
		pointY = coordinateHeight - pointY;
		
		final float convertX = pointX;
		final float convertY = pointY;
		
		runOnUiThread(mActivity, new Runnable() {

			@Override
			public void run() {
				final AdfurikunNativeAd adfurikunNativeAd = getAdfurikunNativeAd(appId);
				if (adfurikunNativeAd == null) {
					return;
				}

				Point size = getViewSize(mActivity);

				float sizeW = coordinateWidth;
				float sizeH = coordinateHeight;

				// This scales from game units to view pixels. Example: a 640x1136 coordinate
				// space, a 1080x1920 view, width 640 and height 100 give magW 1 and magH about
				// 0.088. That yields a frame of 1080x169, and with convertX 0 and convertY 0 the
				// frame sits at 0,0.
				float magnificationW = width / sizeW;
				float magnificationH = height / sizeH;

				int frameWidth = (int) (size.x * magnificationW);
				int frameHeight = (int) (size.y * magnificationH);
				int frameX = (int) (size.x * (convertX / sizeW));
				int frameY = (int) (size.y * (convertY / sizeH));

				setFrame(adfurikunNativeAd, frameX, frameY, frameWidth, frameHeight);
			}
		});
	}

	/**
	 * Resizes the ad, puts its view into the layout if it has no parent, and then moves the shared
	 * layout through its margins. The cast relies on the params that init gave when it added the
	 * layout.
	 */
	private static void setFrame(AdfurikunNativeAd adfurikunNativeAd, int pointX,
			int pointY, int width, int height) {
		if (mFrameLayout != null) {

			adfurikunNativeAd.changeAdSize(width, height);
			View adView = adfurikunNativeAd.getNativeAdView();
			if (adView != null && adView.getParent() == null) {
				mFrameLayout.addView(adView);
			}

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFrameLayout.getLayoutParams();

			params.leftMargin = pointX;
			params.topMargin = pointY;
			params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);

			mFrameLayout.setLayoutParams(params);
		}

	}

	/**
	 * Reads the decor view's current pixel size, which is 0x0 until the window has been laid out,
	 * and that would collapse any frame derived from it.
	 */
	private static Point getViewSize(Activity activity) {
		Point point = new Point(0, 0);

		Window window = activity.getWindow();
		View view = window.getDecorView();

		point.set(view.getWidth(), view.getHeight());

		return point;
	}

	/**
	 * Every ad in the map is resumed, and the state is recorded for ads created later.
	 */
	public void onResume() {
		mActivityLifecycleState = LIFECYCLE_RESUME;

		if( !mNativeAdMap.isEmpty() ){
			for(AdfurikunNativeAd adfurikunNativeAd : mNativeAdMap.values()){
				if( adfurikunNativeAd != null ){
					adfurikunNativeAd.resume();
				}
			}
		}

	}

	/**
	 * Every ad is paused first, and the pause state is recorded afterwards.
	 */
	public void onPause() {

		if( !mNativeAdMap.isEmpty() ){
			for(AdfurikunNativeAd adfurikunNativeAd : mNativeAdMap.values()){
				if( adfurikunNativeAd != null ){
					adfurikunNativeAd.pause();
				}
			}
		}
		mActivityLifecycleState = LIFECYCLE_PAUSE;

	}

	public void onDestroy() {
		
		if( !mNativeAdMap.isEmpty() ){
			// removeAd modifies the maps, so iterate over a copy of the keys and keep the frames
			// for the next activity.
			HashMap<String, int[]> initFrames = new HashMap<>(mInitFrames);
			for(String appId : new ArrayList<>(mNativeAdMap.keySet())){
				removeAd(appId);
			}
			mInitFrames.putAll(initFrames);
			
			mNativeAdMap.clear();
		}

		// The shared layout holds the destroyed activity's context; the next init builds a new one.
		if (mFrameLayout != null) {
			ViewGroup parent = (ViewGroup) mFrameLayout.getParent();
			if (parent != null) {
				parent.removeView(mFrameLayout);
			}
			mFrameLayout = null;
		}
		
		// The constructor checks this state to decide whether to rebuild the ads from the saved
		// frames.
		mActivityLifecycleState = LIFECYCLE_DESTROY;

	}

	// native method
	public static native void onNativeAdLoadFinish(String appId);
	public static native void onNativeAdLoadError(String appId, int errorType);
	public static native void onNativeAdPlayStart(String appId);
	public static native void onNativeAdPlayFinish(String appId, boolean canReward);
	public static native void onNativeAdPlayFail(String appId, int errorType);
	public static native void onNativeAdClicked(String appId);

	private static void runOnUiThread(Activity activity, Runnable runnable) {

		if (activity != null) {
			activity.runOnUiThread(runnable);
		}

	}

    /**
     * The game passes plain ints that are compared with these ordinals: LEFT/TOP 0, CENTER 1,
     * RIGHT/BOTTOM 2. Any other value leaves the frame at 0.
     */
    public enum HorizontalGravity {
		LEFT,
		CENTER,
		RIGHT,
    }

    public enum VerticalGravity {
		TOP,
		CENTER,
		BOTTOM,
    }

    /**
     * Sizes the frame like setConvertFrame, then aligns it to the view's edges or center. Example:
     * with a 1080x1920 view, a 640x1136 coordinate space and a 320x50 frame, the result is 540x84.
     * CENTER horizontally gives x 270, and BOTTOM gives y 1836.
     */
    public static void setFrameGravity(final String appId, final float coordinateWidth, final float coordinateHeight, final float width,
                                       final float height, final int horizontalGravity, final int verticalGravity) {
        runOnUiThread(mActivity, new Runnable() {

            @Override
            public void run() {
                final AdfurikunNativeAd adfurikunNativeAd = getAdfurikunNativeAd(appId);
                if (adfurikunNativeAd == null) {
                    return;
                }

                Point size = getViewSize(mActivity);

                float magnificationW = width / coordinateWidth;
                float magnificationH = height / coordinateHeight;

                int frameWidth = (int) (size.x * magnificationW);
                int frameHeight = (int) (size.y * magnificationH);

                int frameX = 0;
                int frameY = 0;
                if (horizontalGravity == HorizontalGravity.CENTER.ordinal()) {
                    frameX = (int) (size.x * 0.5 - frameWidth * 0.5);
                } else if (horizontalGravity == HorizontalGravity.RIGHT.ordinal()) {
                    frameX = size.x - frameWidth;
                }

                if (verticalGravity == VerticalGravity.CENTER.ordinal()) {
                    frameY = (int) (size.y * 0.5 - frameHeight * 0.5);
                } else if (verticalGravity == VerticalGravity.BOTTOM.ordinal()) {
                    frameY = size.y - frameHeight;
                }

                setFrame(adfurikunNativeAd, frameX, frameY, frameWidth, frameHeight);
            }
        });
    }

    /**
     * Spans the full view width at x 0 and scales only the height. Example: a height of 100 in a
     * 1136-high coordinate space on a 1920-pixel view gives 169, and BOTTOM puts y at 1751.
     */
    public static void setFitWidthFrame(final String appId, final float coordinateHeight, final float height, final int verticalGravity) {
        runOnUiThread(mActivity, new Runnable() {

            @Override
            public void run() {
                final AdfurikunNativeAd adfurikunNativeAd = getAdfurikunNativeAd(appId);
                if (adfurikunNativeAd == null) {
                    return;
                }

                Point size = getViewSize(mActivity);

                float magnification = height / coordinateHeight;

                int frameWidth = size.x;
                int frameHeight = (int) (size.y * magnification);

                int frameX = 0;
                int frameY = 0;
                if (verticalGravity == VerticalGravity.CENTER.ordinal()) {
                    frameY = (int) (size.y * 0.5 - frameHeight * 0.5);
                } else if (verticalGravity == VerticalGravity.BOTTOM.ordinal()) {
                    frameY = size.y - frameHeight;
                }

                setFrame(adfurikunNativeAd, frameX, frameY, frameWidth, frameHeight);
            }
        });
    }

	/*
	 * AdfurikunNativeAdVideoDelegate
	 */
	private static class AdfurikunNativeAdVideoDelegate implements AdfurikunNativeAdVideoListener {

		/**
		 * The SDK passes the app ID to each callback, so one delegate class serves all ads without
		 * storing an ID.
		 */
		@Override
		public void onNativeAdViewPlayStart(String appId) {
			AdfurikunNativeAdActivityBridge.onNativeAdPlayStart(appId);
		}

		@Override
		public void onNativeAdViewPlayFinish(String appId, boolean canReward) {
			AdfurikunNativeAdActivityBridge.onNativeAdPlayFinish(appId, canReward);
		}

		@Override
		public void onNativeAdViewPlayFail(String appId, AdfurikunMovieError error) {
			AdfurikunNativeAdActivityBridge.onNativeAdPlayFail(appId, error.getErrorType().ordinal());
		}

		@Override
		public void onNativeAdViewClicked(String appId) {
			AdfurikunNativeAdActivityBridge.onNativeAdClicked(appId);
		}
	}

	/*
	 * AdfurikunNativeAdLoadDelegate
	 */
	private static class AdfurikunNativeAdLoadDelegate implements AdfurikunNativeAdLoadListener {

		@Override
		public void onNativeAdLoadFinish(AdfurikunNativeAdInfo info, String appId) {

			// A load that finishes for an ID no longer in the map is reported as a load error
			// using the OTHER_ERROR ordinal.
			if( getAdfurikunNativeAd(appId) != null ){
				AdfurikunNativeAdActivityBridge.onNativeAdLoadFinish(appId);
			}else{
				AdfurikunNativeAdActivityBridge.onNativeAdLoadError(appId, AdfurikunMovieError.MovieErrorType.OTHER_ERROR.ordinal());
			}

		}

		@Override
		public void onNativeAdLoadError(AdfurikunMovieError error, String appId) {
			AdfurikunNativeAdActivityBridge.onNativeAdLoadError(appId, error.getErrorType().ordinal());
		}

	}
}
