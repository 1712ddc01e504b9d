/*
 * Full-screen activity that plays a bundled raw video in a VideoView, then reports the end to
 * native code and finishes. Lifecycle callbacks drive playback: onCreate prepares the view,
 * onStart and focus gain play it, and onPause and focus loss pause it while saving the position.
 * Completion or a media error calls StartGame, which marks the video finished, stops it and
 * finishes the activity. The view, the finished flag and the saved position are static, so they
 * carry over to a new instance, and onDestroy starts a new instance when the video has not
 * finished. Each lifecycle step is also forwarded to Kiwi.
 */
package com.calvotor.f2fextension;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.amazon.android.Kiwi;
import com.amazon.android.activity.AmazonActivity;

public class Android_IntroVideo extends AmazonActivity {
	static final String TAG = "Android_IntroVideo";

	/**
	 * The constant condition means every message is logged at verbose level.
	 */
	void DBG(String msg) {
		if (true)
			Log.v(TAG, msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
        Kiwi.onCreate(this, true);
        DBG("****************onCreate()");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
        setSystemUiVisibilityImmersive(this);

		// add content view to the window
		setContentView(R.layout.videoview);

		// May call StartGame at once when an earlier instance already finished the video, which
		// finishes this activity.
		initializeVideo();
		
		sb_isFocus = true;
		
	}
	
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setSystemUiVisibilityImmersive(Activity activity) {
		// Build.VERSION.SDK is a string, parsed here; below KitKat no immersive flags are set.
		if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.KITKAT)
			return;

		int uiOptions = activity.getWindow().getDecorView()
				.getSystemUiVisibility();
		uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		activity.getWindow().getDecorView()
				.setSystemUiVisibility(uiOptions);

		// re-read after applying so the listener restores the full set
		final int flags = activity.getWindow().getDecorView().getSystemUiVisibility()
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		final View decorView = activity.getWindow().getDecorView();
		// Whenever the fullscreen bit clears, e.g. when the system bars are revealed, the listener
		// reapplies the stored flags.
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) {

				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					Log.d("CTT", "Visibility 0");
					decorView.setSystemUiVisibility(flags);
				} else {
					Log.d("CTT", "Visibility 1");
				}

			}
		});

	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Search is consumed; volume and camera return false without calling super, so the
		// activity does not handle them.
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_CAMERA:
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Menu and search presses are consumed so they do nothing here.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		switch (keyCode) {	
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_CAMERA:
		
		    	return false;
		// Back sends the user to the home screen instead of closing this activity.
		case KeyEvent.KEYCODE_BACK:

			Intent intent = new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
	
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		
        Kiwi.onDestroy(this);
	    DBG("****************onDestroy()");
		super.onDestroy();
		// An unfinished video starts a new instance, which restores from the static position; a
		// finished one runs StartGame again, so SEGA_INTRO_VIDEO_ENDED is sent again.
		if (!mbIsVideoFinish) {
			startActivity(new Intent(this, Android_IntroVideo.class));
		} else {
			StartGame();
		}
	}

	@Override
	protected void onPause() {
		
        Kiwi.onPause(this);
        DBG("****************onPause()");
		// Pausing before super saves the position while the view still exists.
		pauseVideo();
		super.onPause();
	
	}
	
	@Override
    protected void onResume() {
    	Kiwi.onResume(this);
	    DBG("****************onResume()");
        super.onResume();
    }

	@Override
	protected void onStart() {
		Kiwi.onStart(this);
		super.onStart();
		// Playback starts only when mIsPausing is set, which initializeVideo guarantees on first
		// start.
		playVideo();	
		
		// Sent on every onStart, including returns from the background.
		F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTRO_VIDEO_STARTED);
	
	}

	@Override
	protected void onStop() {
		
	    Kiwi.onStop(this);
	    DBG("****************onStop()");
		super.onStop();
	}

	private void StartGame() {
		DBG("**************** StartGame()");
		// Set before finishing so onDestroy takes the StartGame branch instead of relaunching.
		mbIsVideoFinish = true;
		finishVideo();
		F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTRO_VIDEO_ENDED);
	}

	// ///////////////////// PRIVATE //////////////////////
	private void finishVideo() {
		stopVideo();
		finish();
	}

	private void playVideo() {
		mbIsVideoFinish = false;
		// The view is null after stopVideo or a pause that had to stop playback, so it is rebuilt
		// here.
		if (mVideoView == null) {
			initializeVideo();
		} 
		
		if (mIsPausing) { 
			mVideoView.start();
			// -1 means no saved position; e.g. paused at 4200 ms, this seeks to 4200 and clears
			// the value.
			if (mCurrentTimePause>=0){
				mVideoView.seekTo(mCurrentTimePause);
				mCurrentTimePause = -1;
				
			}
			mVideoView.requestFocus();
			mIsPausing = false;
		}

	}

	private void stopVideo() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			// Clearing the static view makes the next playVideo reinitialise it.
			mVideoView = null;			
		}

	}

	private void pauseVideo() {
		// Skips a second pause so the first saved position is kept.
		if (!mIsPausing && mVideoView != null) {
			try {
				// Read before pausing so resume can seek back even when the view is dropped below.
				mCurrentTimePause = mVideoView.getCurrentPosition();
				if (mVideoView.canPause()) {
					mVideoView.pause();
				} else {
					// When pausing is not supported, playback stops and the view is dropped; the
					// next playVideo rebuilds it and seeks to the saved time.
					mVideoView.stopPlayback();
					mVideoView = null;
				}
			} catch (Exception e) {
				
			}
			
			// Set even if an exception was swallowed above, so the next playVideo tries to start.
			mIsPausing = true;
		}
	}

	private void initializeVideo()  {
		if (isVideoCompleted() == 1) {
			StartGame();
			return;
		}

		mbIsVideoFinish = false;
		// Marks the view as paused so the next playVideo calls start.
		mIsPausing = true;

		try {
			mVideoView = findViewById(R.id.surface_view);

			mVideoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							DBG("****************onCompletion()");
							StartGame();
						}
					});

			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					DBG("****************setOnErrorListener() what = " + what
							+ " extra = " + extra);
					StartGame();
					return true;
				}
			});

			// Points at the raw resource sega_720 inside this app's own package.
			String str = "android.resource://" + getPackageName() + "/raw/sega_720";
			Uri video = Uri.parse(str);
			mVideoView.setVideoURI(video);

		} catch (Exception e) {
			DBG("error: " + e.getMessage());
			// StartGame runs only when the view had been found before the failure.
			if (mVideoView != null) {
				mVideoView.stopPlayback();
				mVideoView = null;
				StartGame();
			}
		}
	}

	/**
	 * Called when the window focus changes. Plays the video on gain, pauses it on loss.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (hasFocus) {
			// After the video ends, regaining focus does not restart it.
			if (!mbIsVideoFinish)
				playVideo();
		} else {
			pauseVideo();
		}
		sb_isFocus = hasFocus;
	}

	/**
	 * Static, so a relaunched instance sees the previous view, finish flag and position.
	 */
	private static VideoView mVideoView;
	private String mIntroVideo = "android.resource://com.calvotor.vtc/raw/sega_720";
	private static boolean mbIsVideoFinish;
	private boolean mIsPausing;
	public static boolean sb_isFocus;
	/**
	 * Playback position in milliseconds saved by pauseVideo; -1 means none.
	 */
	private static int mCurrentTimePause = -1;

	/**
	 * Reports the static finish flag as 1 or 0.
	 */
	public static int isVideoCompleted() {
		if (mbIsVideoFinish) {
			return 1;
		} else {
			return 0;
		}
	}
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		// Long presses of menu and camera are left unhandled; every other long press is consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_CAMERA
				) {
			return false;
		}
		return true;
	}
}
