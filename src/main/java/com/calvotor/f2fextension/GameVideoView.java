/*
 * Plays a fullscreen intro video from the app's raw resources, named by the "IntroFile" intent
 * extra, and closes the activity when playback completes, fails, or the user presses Back or the
 * close button. onCreate prepares the VideoView through initializeVideo, onStart and regained
 * window focus resume it through playVideo, and onPause and lost focus halt it through pauseVideo.
 * The mIsPausing flag decides whether playVideo calls start. The static mbIsVideoFinish flag lets
 * other code poll isVideoCompleted after the activity has gone.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.VideoView;

import com.amazon.android.Kiwi;
import com.amazon.android.activity.AmazonActivity;

public class GameVideoView extends AmazonActivity
{	
	static final String TAG = "GameVideoView";
	/**
	 * Held statically; null means the view must be looked up and wired again by initializeVideo,
	 * which playVideo does on demand after stopVideo or pauseVideo has cleared it.
	 */
	private static VideoView mVideoView;
	private Uri mIntroVideoURI = null;
	/**
	 * True while the view is paused or freshly prepared; playVideo only calls start when it is
	 * set, so a second playVideo call does nothing.
	 */
	private boolean mIsPausing;
	/**
	 * Set to true only by StartGame, that is on completion or a playback error; leaving through
	 * Back or the close button keeps it false.
	 */
	private static boolean mbIsVideoFinish;
	/**
	 * Mirrors the latest window focus state; onCreate sets it true and onWindowFocusChanged
	 * updates it.
	 */
	public static boolean sb_isFocus;
			
	void DBG (String msg) { Log.v(TAG, msg); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Kiwi.onCreate(this, true);

		DBG("****************onCreate()");
		super.onCreate(savedInstanceState);
				
		String lstr_intro = getIntent().getStringExtra("IntroFile");		
		mIntroVideoURI = Uri.parse("android.resource://" + getPackageName() + 
    			"/raw/" + lstr_intro);

		// Window features must be requested before setContentView, or the framework throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Make the activity fullscreen for the video and hide
		// the system bars to be able to get the full screen
		setSystemUiVisibilityImmersive(this);

		setContentView(com.calvotor.sonicCD.R.layout.gamevideoview);
		
		final Button close_button = findViewById(com.calvotor.sonicCD.R.id.btnCloseVideo);
		close_button.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{ 
				finishVideo();
			}
		});

		// initializeVideo leaves mIsPausing true, so the playVideo call made from onStart actually
		// starts playback.
		initializeVideo();
		sb_isFocus = true;
	}
	
	public static void setSystemUiVisibilityImmersive(Activity activity)
    {
    	// Immersive sticky mode: hide navigation and status bars, restore them hidden when shown again
    	if ( Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT )
        {
    		activity.getWindow().getDecorView().setSystemUiVisibility(
    				activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

    		// The flags are captured once here, and the listener below reapplies exactly this
    		// value each time.
    		final int flags = activity.getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
    		final View decorView = activity.getWindow().getDecorView();
    		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

    		@Override
    		      public void onSystemUiVisibilityChange(int visibility) {
    		          // A cleared fullscreen bit means the system bars came back, so the immersive
    		          // flags are set again to hide them.
    		          if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
    		              Log.d("CTT", "Visibility 0");
    		              decorView.setSystemUiVisibility(flags);
    		          } else {
    			          Log.d("CTT", "Visibility 1");
    			        }}});
        }
    }
		
	@Override
	public boolean onKeyUp(
			int keyCode, 
			KeyEvent event) 
	{
		// Swallow the SEARCH key
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}
		
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_CAMERA:
        	
            // Returning false without calling super leaves these keys unconsumed, so the system's
            // default handling applies.
            return false;
        }
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(
			int keyCode, 
			KeyEvent event) 
	{	    	
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
	        {
				return true;
			}
			
			case KeyEvent.KEYCODE_SEARCH:
			{
			    return true;
			}
			
		    case KeyEvent.KEYCODE_VOLUME_UP:
		    case KeyEvent.KEYCODE_VOLUME_DOWN:
		    case KeyEvent.KEYCODE_CAMERA:		    
		        return false;
		    // Closes the video without marking it completed, so isVideoCompleted still returns 0.
		    case KeyEvent.KEYCODE_BACK:
		    {
		    	 finishVideo();
		        return true;
		    }
		}
			
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() 
	{
		Kiwi.onDestroy(this);
		
		DBG("****************onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
		Kiwi.onPause(this);
		
		DBG("****************onPause()");
		// Pauses before super.onPause so playback halts while the activity goes to the background.
		pauseVideo();
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		Kiwi.onResume(this);
		
		DBG("****************onResume()");
		super.onResume();
	}

	@Override
	protected void onStart() 
	{
		Kiwi.onStart(this);
		
		super.onStart();
		// Resumes after the superclass start; this only starts playback if the view is paused or
		// freshly prepared.
		playVideo();
	}

	@Override
	protected void onStop() 
	{
		Kiwi.onStop(this);
		
		DBG("****************onStop()");
		super.onStop();
	}

	@Override
	public boolean onKeyLongPress(
			int keyCode, 
			KeyEvent event) 
	{
		// Every long press is consumed except Menu and Camera, which return false.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CAMERA)
			return false;
		else
			return true;
	}

    private void StartGame()
	{
    	DBG("**************** StartGame()");
    	// The flag is set before finishVideo, so isVideoCompleted returns 1 even after the
    	// activity has closed.
    	mbIsVideoFinish = true;
		finishVideo();
	}

	private void finishVideo()
	{
		stopVideo();
		finish();
	}
	
	/**
	 * If pauseVideo had to drop the view, the null check re-runs initializeVideo, which sets
	 * mIsPausing, and the video starts again from the beginning instead of resuming.
	 */
	private void playVideo()
	{
		// Starting Video from beginning
		mbIsVideoFinish = false;
		
		if (mVideoView == null)
			initializeVideo();

	    if (mIsPausing)
	    {
	    	mVideoView.start();
	    	mVideoView.requestFocus();
	    	mIsPausing = false;
	    }
	}

	private void stopVideo()
	{
	    if(mVideoView != null)
	    {
	        mVideoView.stopPlayback();
	        mVideoView = null;
	    }
	}

	private void pauseVideo()
	{
  	    // The guard makes repeated pauses harmless; mIsPausing is set even if pausing throws, so
  	    // the next playVideo still tries to start.
  	    if (!mIsPausing && mVideoView != null)
	    {
  	    	try
  	    	{

  	    		if (mVideoView.canPause())
  	    			mVideoView.pause();
  	    		else
  	    		{
      	        	mVideoView.stopPlayback();
            		mVideoView = null;
              	}

  	    	}
  	    	catch (Exception err)	{   	    		
  	    		// Ignore Errors as this simply means
  	    		// that video is already released
  	    	}
  	    	
  	        mIsPausing = true;
	    }
	}
	
	private void initializeVideo()
	{	
		mbIsVideoFinish = false;
		// Marks the fresh view as pending a start, which is what playVideo checks.
		mIsPausing = true;
		
        try 
        {
        	mVideoView = findViewById(com.calvotor.sonicCD.R.id.surface_view);
        	mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
        	{
			    @Override
			    public void onCompletion(MediaPlayer mp) 
			    {
			    	DBG("****************onCompletion()");
			    	// Natural end of the video counts as a finished intro and closes the activity.
			    	StartGame();
			    }
			});
        	
        	mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	              @Override
	              public boolean onError(MediaPlayer mp, int what, int extra) 
	              {
	            	DBG("****************setOnErrorListener() what = " + what + " extra = " + extra);
	                StartGame();
	                
	                // Returning true marks the error as handled, so VideoView shows no error
	                // dialog of its own.
	                return true;
	              }
	            });

        	mVideoView.setVideoURI(mIntroVideoURI);   
        } 
        catch(Exception err) 
        {
        	DBG("error: " + err.getMessage());
        	
        	// The stop and StartGame run only when the view lookup succeeded; otherwise the view
        	// stays null and the activity remains open.
        	if (mVideoView != null)
        	{
        		mVideoView.stopPlayback();
        		mVideoView = null;
        		StartGame();
        	}
        }
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		
	    if (hasFocus)
	    {
	    	// After completion, regaining focus does not restart the video.
	    	if (!mbIsVideoFinish)
	    		playVideo();
	    }
	    else 
	    {
	    	pauseVideo();
	    }
	    
	    sb_isFocus = hasFocus;
	}

	public static int isVideoCompleted()
	{
		// Reported as 1 or 0 rather than a boolean.
		if (mbIsVideoFinish)
			return 1;
		else
			return 0;
	}
}
