/*
 * Makes sure the app's main and patch expansion files are on the device before handing control to
 * the game activity. On creation it first looks for both files among the APK assets and, if found,
 * starts the game at once. Otherwise it asks for external storage write permission, then either
 * validates files already on storage or starts the expansion downloader service and shows its
 * progress UI. The service reports back through the IDownloaderClient callbacks once the client
 * stub is connected, either in onStart or after the permission is granted, and a completed
 * download triggers one validation pass. Static helpers expose the expected file names and paths
 * to other code.
 */
package com.calvotor.f2fdownloader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.amazon.android.Kiwi;
import com.amazon.android.activity.AmazonActivity;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.IOException;
import java.util.Vector;

/**
 * Request codes of the downloading activity
 * 202 - CODE_PERMISSION_REQUEST for permission "WRITE_EXTERNAL_STORAGE"
 * 203 - CODE_OPEN_APP_INFO for app's details setting  
 */
public class f2fDownloaderActivity extends AmazonActivity implements IDownloaderClient, ActivityCompat.OnRequestPermissionsResultCallback{
	/**
	 * Target of startGame; when it is still null there, it is resolved from
	 * BuildConfig.MAIN_CLASS_NAME. Because it is static, a value set through setNextActivity holds
	 * for every later instance.
	 */
	public static Class<?> nextActivityClass;
	
	static final int CODE_PERMISSION_REQUEST = 202;
	static final int CODE_OPEN_APP_INFO = 203;
	/**
	 * Name of the private SharedPreferences file. Inside it, a boolean keyed by the permission
	 * name decides whether onCreate shows the first-time dialog or goes straight to
	 * checkPermission.
	 */
	static final String PERMISSION_STATUS_KEY ="permission_status";	
	private static final String LOG_TAG_PERMISSION ="F2F_PERMISSION";

	/**
	 * Set to this in onCreate and used there for resources, preferences and the permission check.
	 */
	Activity mActivityRef = null;
					  
	private static final String LOG_TAG = "f2f-Downloader";
	/**
	 * Dialog texts, loaded from resources in onCreate only when the expansion files are not
	 * bundled as assets.
	 */
	private String  TEXT_CANCEL;
	private String  TEXT_OK;
	private String  TEXT_SETTINGS;
	private String  TEXT_RETRY;
	private String  PERMISSION_STORAGE_INITIAL_TITLE;
	private String  PERMISSION_STORAGE_INITIAL_TEXT;
	private String  PERMISSION_STORAGE_DISABLED_TITLE;
	private String  PERMISSION_STORAGE_DISABLED_MESSAGE;
	private String  PERMISSION_STORAGE_DISABLED_MESSAGE_DENY_ALL;
	 
	// Activity buttons
	private Button mPauseButton;
	private Button mWiFiSettingsButton;
	/**
	 * Handle to the UI that shows progress
	 */
	private ProgressBar mPB;

	private TextView mStatusText;
	private TextView mProgressFraction;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;
	private View mDashboard;
	private View mCellMessage;
	
	/**
	 * Panel that is hidden whenever the cellular-approval message shows; onDownloadStateChanged
	 * and the resume-over-cellular button keep the two opposite.
	 */
	private View mDownloaderProcess;

	/**
	 * The wrapper to keep track of the current state (idle, error, downloading,
	 * resumed, or finished)
	 */
	private int mState;
	/**
	 * True while the download is paused; it decides whether the pause button asks the service to
	 * continue or to pause.
	 */
	private boolean mStatePaused;
	/**
	 * Guards STATE_COMPLETED so that validation runs once per download; it is reset when the state
	 * goes back to downloading.
	 */
	private boolean hasDownloadComplete = false;
	private ViewGroup mGeneralLayout;
	private View mRootLayout;
	//stub to connect to downloader service, created when the download UI is initialized or the permission is granted.
	private IStub mDownloaderClientStub;
	// used to communicate with the remote downloader service
	private IDownloaderService mRemoteService;

	/**
	 * Shared by all instances and the static path helpers. getxAPKS builds it on first use, with
	 * entry 0 as main and entry 1 as patch.
	 */
	private static Vector<XAPKFile> xAPKS ;

	SharedPreferences permissionStatus;
	private String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public static final String MAIN_OBB_NAME = "MAIN_OBB_NAME";
	public static final String PATH_OBB_NAME = "PATH_OBB_NAME";

	/**
	 * Immutable description of one expected expansion file: whether it is main or patch, the
	 * version used to form its file name, and its expected size.
	 */
	static public class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		public XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	/**
	 * Lazily builds the list of expected expansion files (main and patch).
	 * 
	 * @return the expected expansion files
	 */
	private static Vector<XAPKFile> getxAPKS(){
		// Both entries carry size 0L, and that is the size every existence check in this class
		// passes to Helpers.doesFileExist.
		if(null == xAPKS){
			xAPKS  = new Vector<XAPKFile>();
			xAPKS.add( new XAPKFile( true, BuildConfig.OBB_VERSION, 0L) ); 
			xAPKS.add( new XAPKFile( false, BuildConfig.PATCH_VERSION, 0L ) );
		}
		
		return xAPKS;
	}
	
	/**
	 * @return true - all expansion files are available and correct size
	 */
	boolean xAPKFilesDelivered() {
		// Stops at the first missing file; main is checked before patch.
		for (XAPKFile xf: getxAPKS()) {
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
			if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
				return false;
		}
		return true;
	}

	/**
	 * Go through each of the Expansion APK files and check their status.
	 * 
	 * @return false if any file has status 2, true otherwise
	 */
	boolean xAPKFilesReadable() {
		for (XAPKFile xf : getxAPKS()) {
			String fileName = Helpers.getExpansionAPKFileName(this,xf.mIsMain, xf.mFileVersion);
			int status = Helpers.getFileStatus(this,fileName);
			// Any status value other than 2 counts as readable, and the loop returns at the first
			// file that has it.
			if(status == 2){
				return false;
			}
		}
		return true;
	}
	
	private static final float SMOOTHING_FACTOR = 0.005f;

	/**
	 * Used by the async task
	 */
	private boolean mCancelValidation; 
	
	/**
	 * Go through each of the Expansion APK files in the background and check
	 * that each exists with the expected size; starts the game on success.
	 */
	void validateXAPKZipFiles() {
		// Runs the file checks off the UI thread, while the view setup and result handling run on
		// the UI thread.
		AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
			@Override
			protected void onPreExecute() {
				// These views are only looked up in initializeDownloadUI, which does not run when
				// onCreate finds the files already delivered, hence the null checks.
				if(null != mDashboard)
				mDashboard.setVisibility(View.VISIBLE);
				if(null != mCellMessage){
				    mCellMessage.setVisibility(View.GONE);
				    mDownloaderProcess.setVisibility(View.VISIBLE);
				}
				if(null != mStatusText)
				mStatusText.setText(R.string.text_verifying_download);
				if (null != mPauseButton){
				// During validation the pause button cancels instead. It sets a flag that the
				// background loop reads before each file.
				mPauseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mCancelValidation = true;
					}
				});
				}
				if(null != mPauseButton){
				mPauseButton.setText(R.string.text_button_cancel_verify);
				}
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				for (XAPKFile xf : getxAPKS()) {
					// The flag is checked once per file, so a cancel takes effect before the next
					// file, not in the middle of one.
					if (mCancelValidation) {
						return false;
					}
					String fileName = Helpers.getExpansionAPKFileName(
							f2fDownloaderActivity.this, xf.mIsMain, xf.mFileVersion);
					if(!Helpers.doesFileExist(f2fDownloaderActivity.this,fileName,xf.mFileSize,false)){
						
						return false;
					}
				}
				return true;
			}

			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) {
				onDownloadProgress(values[0]);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				
				// On failure the pause button becomes a cancel that closes the activity.
				if (result) {
					startGame();
				} else {
					mDashboard.setVisibility(View.VISIBLE);
					mCellMessage.setVisibility(View.GONE);
					mDownloaderProcess.setVisibility(View.VISIBLE);
					mStatusText.setText(R.string.text_validation_failed);
					mPauseButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
					mPauseButton.setText(android.R.string.cancel);
				}
				super.onPostExecute(result);
			}

		};
		// The argument is ignored by doInBackground.
		validationTask.execute(new Object());
	}

	private void initializeDownloadUI() {
		// The stub is created first so that onStart or the permission handler can connect it. The
		// method then reveals the layout hidden in onCreate, replaces its black background, and
		// binds the progress views and buttons.
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
				f2fDownloaderService.class);
		
		mRootLayout.setBackgroundColor(0xFF696969);
		mGeneralLayout .setVisibility(View.VISIBLE);
		mPB =  findViewById(R.id.progressBar);
		mStatusText = findViewById(R.id.statusText);
		mProgressFraction = findViewById(R.id.progressAsFraction);
		mAverageSpeed = findViewById(R.id.progressAverageSpeed);
		mTimeRemaining = findViewById(R.id.progressTimeRemaining);
		mDashboard = findViewById(R.id.downloaderDashboard);
		mPauseButton = findViewById(R.id.pauseButton);
		mWiFiSettingsButton = findViewById(R.id.wifiSettingsButton);
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the request that matches the current state, then flips the button at once
				// rather than waiting for the service's next state callback.
				if (mStatePaused) {
					mRemoteService.requestContinueDownload();
				} else {
					mRemoteService.requestPauseDownload();
				}
				setButtonPausedState(!mStatePaused);
			}
		});
		mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		Button resumeOnCell = findViewById(R.id.resumeOverCellular);
		resumeOnCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Allows downloading over cellular, resumes, and swaps the approval message back
				// for the progress panel.
				mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
				mRemoteService.requestContinueDownload();
				mCellMessage.setVisibility(View.GONE);
				mDownloaderProcess.setVisibility(View.VISIBLE);
			}
		});
	}

	private void launchDownloader() {
		 // Build an intent that we will use to start the requested download:
      try {
		
          // The notification intent copies this activity's action and categories. With NEW_TASK
          // and CLEAR_TOP it brings an existing instance of this activity to the top instead of
          // stacking a new copy.
          Intent thisIntent = getIntent();
          // Build an Intent to start this activity from the Notification:
          Intent launchIntent = new Intent(this, getClass());
          launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          launchIntent.setAction(thisIntent.getAction());
          if (thisIntent.getCategories() != null) {
              for (String category : thisIntent.getCategories()) {
                  launchIntent.addCategory(category);
              }
          }
         
           // Create a PendingIntent using Intent:
           int requestCode = 0;
           // FLAG_UPDATE_CURRENT keeps a single pending intent for request code 0 and refreshes
           // its extras on each launch.
           int flags = PendingIntent.FLAG_UPDATE_CURRENT;
           // The service is given this intent to reopen the activity.
           // startDownloadServiceIfRequired returns NO_DOWNLOAD_REQUIRED when nothing needs
           // fetching, and only any other result sets up the progress UI.
           PendingIntent pendingIntent = PendingIntent.getActivity(
       		   this, requestCode, launchIntent, flags);

           // Start the download service (if required):
           int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
       		   this, pendingIntent, f2fDownloaderService.class);

           // If download has started, initialize this activity to show download progress:
           if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
               // Display the normal Downloader UI
               initializeDownloadUI();
           }
           
   } catch (PackageManager.NameNotFoundException e) {
       // The only call in the try block that declares this exception is
       // startDownloadServiceIfRequired, so a failure there skips the UI setup.
       Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
       e.printStackTrace();
   }
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Kiwi.onCreate(this, true);
		super.onCreate(savedInstanceState);
		
		mActivityRef  = this;
		setContentView(R.layout.downloader);
		mRootLayout     = findViewById(R.id.rootLayout);
		mGeneralLayout  = findViewById(R.id.general_layout); 
		mCellMessage    = findViewById(R.id.approveCellular);
		mDownloaderProcess = findViewById(R.id.downloaderProcess);
		// The main layout stays hidden on black until a path is chosen, so nothing flashes when
		// the game starts straight away.
		mGeneralLayout .setVisibility(View.INVISIBLE);
		mRootLayout.setBackgroundColor(Color.BLACK);
		// Expansion files bundled in assets skip both the permission request and the download.
		if (haveOBBfileInRawDir()){
			startGame();
		}else{
			Resources res = mActivityRef.getResources();			
			PERMISSION_STORAGE_INITIAL_TITLE = res.getString(R.string.PERMISSION_STORAGE_INITIAL_TITLE);
			PERMISSION_STORAGE_INITIAL_TEXT = res.getString(R.string.PERMISSION_STORAGE_INITIAL_TEXT);
			PERMISSION_STORAGE_DISABLED_TITLE = res.getString(R.string.PERMISSION_STORAGE_DISABLED_TITLE);
			PERMISSION_STORAGE_DISABLED_MESSAGE_DENY_ALL = res.getString(R.string.PERMISSION_STORAGE_DISABLED_MESSAGE_DENY_ALL);
			PERMISSION_STORAGE_DISABLED_MESSAGE = res.getString(R.string.PERMISSION_STORAGE_DISABLED_MESSAGE);
			TEXT_CANCEL = res.getString(R.string.TEXT_CANCEL);
			TEXT_OK = res.getString(R.string.TEXT_OK);
			TEXT_SETTINGS = res.getString(R.string.TEXT_SETTINGS);
			TEXT_RETRY = res.getString(R.string.TEXT_RETRY);
			
			f2fDownloaderService.setPublicKey("YOUR_BASE64_PUBLIC_KEY");
			
			
			permissionStatus = mActivityRef.getSharedPreferences(PERMISSION_STATUS_KEY, Context.MODE_PRIVATE);
			if(ActivityCompat.checkSelfPermission(mActivityRef, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				// With the default of false, the user first sees a non-cancelable explanation
				// whose OK requests the permission. A stored true goes to checkPermission, which
				// decides whether to explain again.
				if (!permissionStatus.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false))
				{
					showMessageOK(PERMISSION_STORAGE_INITIAL_TITLE,
							PERMISSION_STORAGE_INITIAL_TEXT,
							TEXT_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// request the permission.
							Activity activity = f2fDownloaderActivity.this;
							ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},CODE_PERMISSION_REQUEST);
						}
					});
					
				}else{
					
					checkPermission();
				}
				
			}else{
				// run app's task which needs the permission granted.
				if (!xAPKFilesDelivered()) {
					// The permission is already held: download when any file is missing, otherwise
					// verify what is on storage.
					launchDownloader();
				} else {
					validateXAPKZipFiles();
				}
			}
		}
		
	}

	
	@Override
	protected void onStart() {
		Kiwi.onStart(this);
		// Connects the stub made by initializeDownloadUI. On the first start it exists only if
		// onCreate launched a download, so in the other case the permission handler connects it
		// later.
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(this);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		Kiwi.onStop(this);
		// Paired with the connect in onStart, so each start and stop cycle reconnects the stub.
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	
	@Override
	public void onServiceConnected(Messenger m) {
		// Wraps the service messenger in a proxy used by the button handlers, then hands the
		// service this client's messenger, which is how state and progress callbacks reach this
		// activity.
		this.mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		this.mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	private void setButtonPausedState(boolean paused) {
		mStatePaused = paused;
		int stringResourceID = paused ? R.string.text_button_resume
				: R.string.text_button_pause;
		mPauseButton.setText(stringResourceID);
	}

	private void setState(int newState) {
		// Only a real change rewrites the status text; mState starts at 0.
		if (mState != newState) {
			mState = newState;
			mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		}
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// Maps each service state onto flags for the dashboard, the cellular message, the pause
		// label and the progress-bar mode, then applies them. Views are only touched when their
		// visibility actually changes.
		setState(newState);
		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean paused;
		boolean indeterminate;
		switch (newState) {
		// IDLE, CONNECTING and FETCHING_URL share the indeterminate, unpaused setup.
		case IDownloaderClient.STATE_IDLE:
			// STATE_IDLE means the service is listening, so it's
			// safe to start making calls via mRemoteService.
		case IDownloaderClient.STATE_CONNECTING:
		case IDownloaderClient.STATE_FETCHING_URL:
			showDashboard = true;
			paused = false;
			indeterminate = true;
			break;
		case IDownloaderClient.STATE_DOWNLOADING:
			// Clearing the flag lets a later COMPLETED start validation again.
			hasDownloadComplete = false;
			paused = false;
			showDashboard = true;
			indeterminate = false;
			break;

		// Failures hide the dashboard and show the resume label.
		case IDownloaderClient.STATE_FAILED_CANCELED:
		case IDownloaderClient.STATE_FAILED:
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			paused = true;
			showDashboard = false;
			indeterminate = false;
			break;
		// Network-related pauses show the cellular approval panel, where the user can allow
		// cellular or open Wi-Fi settings.
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
		case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
			showDashboard = false;
			paused = true;
			indeterminate = false;
			showCellMessage = true;
			break;
		// These paused cases keep the dashboard visible from its default and leave the cell
		// message hidden.
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			paused = true;
			indeterminate = false;
			break;
		case IDownloaderClient.STATE_PAUSED_ROAMING:
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			paused = true;
			indeterminate = false;
			break;
		case IDownloaderClient.STATE_COMPLETED:
			// Repeated COMPLETED reports start validation only once. Returning early leaves the
			// views for validateXAPKZipFiles to set.
			if(!hasDownloadComplete){
				validateXAPKZipFiles();
			}
			hasDownloadComplete=true;
			return;
		// Unknown states fall back to a visible, indeterminate, paused dashboard.
		default:
			paused = true;
			indeterminate = true;
			showDashboard = true;
		}
		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		if (mDashboard.getVisibility() != newDashboardVisibility) {
			mDashboard.setVisibility(newDashboardVisibility);
		}
		int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
		if (mCellMessage.getVisibility() != cellMessageVisibility) {
			mCellMessage.setVisibility(cellMessageVisibility);
			// The progress panel always takes the opposite visibility of the cellular message.
			mDownloaderProcess.setVisibility(!showCellMessage ? View.VISIBLE : View.GONE);
		
		}
		mPB.setIndeterminate(indeterminate);
		setButtonPausedState(paused);
	}
	/**
	 * Passes the main file name under MAIN_OBB_NAME and the patch name under PATH_OBB_NAME, starts
	 * the target, and finishes so that Back does not return to this screen.
	 */
	private void startGame() {
		// pass in file names.
		Intent intent = new Intent();
		
		if(nextActivityClass == null){
			try {
				// Used only when setNextActivity was not called earlier; a failed lookup is
				// printed and leaves the class null.
				nextActivityClass = Class.forName(BuildConfig.MAIN_CLASS_NAME);
			} catch (Exception e) {
				e .printStackTrace();
			}
		}
		for (XAPKFile xf : getxAPKS()) {
			String fileName = Helpers.getExpansionAPKFileName(
					f2fDownloaderActivity.this, xf.mIsMain, xf.mFileVersion);
      
			if(xf.mIsMain)
			{
				intent.putExtra(MAIN_OBB_NAME, fileName);
			}
			else
			{
				 intent.putExtra(PATH_OBB_NAME, fileName);
			}
		}

		intent.setClass(f2fDownloaderActivity.this, nextActivityClass);
		startActivity(intent);

		finish();
	}
	
	/**
	 * Must be called before startGame runs if the BuildConfig class is not the wanted target.
	 */
	public static void setNextActivity(Class<?> activityClass) {
		nextActivityClass = activityClass;
	}
	

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		mAverageSpeed.setText(" " + getString(R.string.kilobytes_per_second,Helpers.getSpeedString(progress.mCurrentSpeed)));
		mTimeRemaining.setText(" " + Helpers.getTimeRemaining(progress.mTimeRemaining));

		// ProgressBar takes int, so byte counts are divided by 256 to stay in range for files over
		// 2 GB. For example, a total of 100,000,000 bytes gives a max of 390,625, and 50,000,000
		// bytes done gives 195,312.
		mPB.setMax((int)(progress.mOverallTotal>>8));
		mPB.setProgress((int)(progress.mOverallProgress>>8));
		// The percentage uses full byte counts: 50,000,000 times 100 divided by 100,000,000 gives
		// 50, shown as ( 50% ).
		mProgressFraction.setText(" " + Helpers.getDownloadProgressString
				(progress.mOverallProgress,
						progress.mOverallTotal)+" ( "+
						Long.toString(progress.mOverallProgress*100/progress.mOverallTotal)+"% )");
	}

    @Override
    protected void onDestroy() {
		Kiwi.onDestroy(this);
    	// Setting the cancel flag makes a running validation stop before its next file; its
    	// onPostExecute still runs.
    	this.mCancelValidation = true;
        super.onDestroy();
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
			int[] grantResults) {
		Log.d(LOG_TAG_PERMISSION,"No explanation needed, we can request the permission.");
		switch (requestCode) {
		case CODE_PERMISSION_REQUEST:
			// An empty result means the request was interrupted, and that path retries through
			// checkPermission.
			if (grantResults != null && grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted, yay! Do the
					Log.d(LOG_TAG_PERMISSION,"permission was granted, yay! Do the");
					// With the permission granted, files already on storage only need validation.
					if (xAPKFilesDelivered()) {
						validateXAPKZipFiles();
						return;
					}
					launchDownloader();
					// onStart ran before this result arrived, so its connect was skipped if no
					// stub existed. The stub is created here if launchDownloader did not make one,
					// then connected.
					if(null == mDownloaderClientStub ){
						mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, f2fDownloaderService.class);	
					}
					mDownloaderClientStub.connect(this);
				} else {
					// permission denied, boo!
					Log.d(LOG_TAG_PERMISSION,"permission denied, go to settings!");
					// A denial offers the app's settings page or cancel. On API 17 and later, a
					// button click also dismisses the dialog, so the dismiss listener finishes the
					// activity after either button.
					showMessageOKCancel(PERMISSION_STORAGE_DISABLED_TITLE,
							PERMISSION_STORAGE_DISABLED_MESSAGE_DENY_ALL , TEXT_SETTINGS,TEXT_CANCEL,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							gotoAppInfo();
							
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
								finish();
							
						}
					},new DialogInterface.OnDismissListener(){

						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
							
						}
						
						
					});
					
				}
				return;
			}else{
				Log.d(LOG_TAG_PERMISSION,"permission denied, retry!");
				checkPermission();
			}

			// other 'case' lines to check for other
			// permissions this app might request
		}

	}
	/**
	 * Opens this app's details page; where no activity handles that action, it falls back to the
	 * general list of applications.
	 */
	private void gotoAppInfo() {
		try {
				
			Intent appDetails = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS );				

			appDetails.addCategory(Intent.CATEGORY_DEFAULT );

			appDetails.setData(Uri.parse( "package:" + getPackageName() ));
				startActivity(appDetails);
							
		} catch( android.content.ActivityNotFoundException anfe ) {
			Intent appDetails = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			appDetails.addCategory(Intent.CATEGORY_DEFAULT );
			startActivity(appDetails);

		}
		
	}
	private void showMessageOKCancel(String title , String message, 
			String textOK , String textCancel , DialogInterface.OnClickListener okListener
			, DialogInterface.OnClickListener cancelListener ,DialogInterface.OnDismissListener dismissListener) {
		// The builder's setOnDismissListener needs API 17, so older versions show the same dialog
		// without it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			new AlertDialog.Builder(this)
			  .setTitle(title)
			  .setMessage(message)
			  .setPositiveButton(textOK, okListener)
			  .setNegativeButton(textCancel, cancelListener)
			  .setOnDismissListener(dismissListener)
			  .create()
			  .show();
			}else{
				new AlertDialog.Builder(this)
				  .setTitle(title)
				  .setMessage(message)
				  .setPositiveButton(textOK, okListener)
				  .setNegativeButton(textCancel, cancelListener)
				  .create()
				  .show();
			}
	}
	/**
	 * Not cancelable, so the only way out is the OK button and its listener.
	 */
	private void showMessageOK(String title , String message,String textOK,DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
		  .setTitle(title)
		  .setMessage(message)
		  .setPositiveButton(textOK,okListener)
		  .setCancelable(false)
		  .create()
		  .show();
		}
	/**
	 * Returns true when the permission is already held. Otherwise it shows the explanation dialog
	 * when the system says a rationale is due, or else requests directly, and returns false; the
	 * answer arrives in onRequestPermissionsResult.
	 */
	private boolean checkPermission(){
		Log.d(LOG_TAG_PERMISSION,"Should we show an explanation? 0");
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			Log.d(LOG_TAG_PERMISSION,"Should we show an explanation?");
		    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
		            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously*
				Log.d(LOG_TAG_PERMISSION,"Show an explanation to the user *asynchronously*");
				showMessageOK(PERMISSION_STORAGE_INITIAL_TITLE,
						PERMISSION_STORAGE_INITIAL_TEXT,
						TEXT_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// request the permission.
						Activity activity = f2fDownloaderActivity.this;
						ActivityCompat.requestPermissions(activity,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								CODE_PERMISSION_REQUEST);
					}
				});

		    } else {
				Log.d(LOG_TAG_PERMISSION,"No explanation needed, we can request the permission.");
				// No explanation needed, we can request the permission.
				Activity activity = f2fDownloaderActivity.this;
				ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},CODE_PERMISSION_REQUEST);

			}
		    return false;
		} else {
			// run app's task which needs the permission granted.

			return true;
		}
	}
	/**
	 * Name of entry 0, which getxAPKS builds as the main file.
	 */
	public static String getNameObb(Context context)
	{
		
		if(getxAPKS().size()<=0)
		{
		  return "";
		}
		return Helpers.getExpansionAPKFileName(context, getxAPKS().elementAt(0).mIsMain, getxAPKS().elementAt(0).mFileVersion);
	}
	
	/**
	 * Directory of the expansion files with a trailing slash, for callers that append a file name.
	 */
	public static String getSavePathObb(Context context) 
	{
		return Helpers.getSaveFilePath(context) + '/';
	}
	/**
	 * Full storage path of the given entry, where 0 is main and 1 is patch; an index past the end
	 * returns an empty string.
	 */
	public static String getFullPathObb(Context context,int index) 
	{
		if(index>=getxAPKS().size() || getxAPKS().size()<=0)
		{
			return "";
		}
		return Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, getxAPKS().elementAt(index).mIsMain, getxAPKS().elementAt(index).mFileVersion));
	}
	
	/**
	 * Returns true only when every expected expansion file can be opened as an asset file
	 * descriptor.
	 */
	private boolean haveOBBfileInRawDir(){
	    PackageManager pm = this.getPackageManager();
		try {
			 // The info it looks up is not used; if the app's own package is missing, it aborts
			 // with a RuntimeException.
			 pm.getApplicationInfo(  getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException ("Unable to locate assets, aborting...");
		}
		int count = 0;
		
		// count the expansion files that are bundled in the APK assets
		for (XAPKFile xf : getxAPKS()) {
			String fileName = Helpers.getExpansionAPKFileName(this,xf.mIsMain, xf.mFileVersion);
			AssetFileDescriptor fd;
			try {
				// openFd only succeeds for assets stored uncompressed, so a compressed copy counts
				// as missing; each descriptor that opens is closed.
				fd = this.getAssets().openFd(fileName);
				fd.getStartOffset();
				fd.getLength();
				fd.close();
				fd = null;
				count++;
				
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		// For example, a bundled main file with no patch gives 1 of 2, so onCreate takes the
		// permission and download path.
		return count == getxAPKS().size();
	}


}
