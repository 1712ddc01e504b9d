/*
 * Polls the active network and tells native code when internet access appears or disappears.
 * activateTimer first needs an activity, then checks ACCESS_NETWORK_STATE once and starts a
 * repeating countdown whose ticks run checkThreadNetworkConnection. That check sorts the
 * connection into wifi, mobile or none in shared static state, which checkNetwork and
 * haveNetworkConnection read back. The first check always reports the current state.
 */
package com.calvotor.f2fextension;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;

/**
 * Polls connectivity and reports changes to native code, with SEGA_INTERNET_CHANGE_AVAILABLE for
 * connected and SEGA_INTERNET_CHANGE_UNAVAILABLE for not connected.
 */
public class Android_NetworkStatus {
	public static final int INTERNET_NOT_AVAILABLE = 0;
	public static final int INTERNET_WWAN = 1;
	public static final int INTERNET_WIFI = 2;
	
	/**
	 * Single shared instance; every field is static, so all callers see the same state.
	 */
	private static Android_NetworkStatus instance = new Android_NetworkStatus();
	private static Activity activity = null;
	private static int networkStatus = INTERNET_NOT_AVAILABLE;
	
	private static boolean mNeedToCheckFirst = true;

	private static CountDownTimer timer = null;
	private static int mPreviousHavePermission = -1;

	public static Android_NetworkStatus getInstance(Activity act) {
		// Each call replaces the stored activity.
		activity = act;
		return instance;
	}

	public void checkThreadNetworkConnection() {
		if (activity == null) {
			return;
		}

		ConnectivityManager conn = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);


		NetworkInfo info = null;
		// The previous value is kept so only transitions are reported.
		int oldStatus = networkStatus;
		networkStatus = INTERNET_NOT_AVAILABLE;

		// No connectivity service or no active network both count as not available.
		if (conn!=null && (info = conn.getActiveNetworkInfo()) != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				networkStatus = INTERNET_WIFI;
			else
				networkStatus = INTERNET_WWAN;
		}
		
		// Switching between wifi and mobile, e.g. 2 to 1, changes the stored status but sends no
		// callback, since neither side is INTERNET_NOT_AVAILABLE.
		if (oldStatus != networkStatus || mNeedToCheckFirst) {
		
			
			if (!mNeedToCheckFirst) {
				if (oldStatus == INTERNET_NOT_AVAILABLE) {
					F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTERNET_CHANGE_AVAILABLE);
				} else if (networkStatus == INTERNET_NOT_AVAILABLE) {
					F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTERNET_CHANGE_UNAVAILABLE);
				}
			} else {
				// On the first check the current state is reported whether or not it changed.
				if (networkStatus == INTERNET_NOT_AVAILABLE) {
					F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTERNET_CHANGE_UNAVAILABLE);
				} else {
					F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_INTERNET_CHANGE_AVAILABLE);
				}
			}

			mNeedToCheckFirst = false;
		}

	}

	/**
	 * Returns the last polled value, INTERNET_NOT_AVAILABLE before any poll.
	 */
	public static int checkNetwork() {
		return networkStatus;
	}

	public static boolean haveNetworkConnection() {
		return networkStatus != INTERNET_NOT_AVAILABLE;
	}

	public static void activateTimer() {
		// With no activity yet, this call only fetches one and returns; polling starts on a later
		// call.
		if(activity == null){
			activity = Android_Utils.getActivity();
			return;
		}
		
	
		// Permission is checked once and cached; without it the timer is never started.
		if (mPreviousHavePermission == -1) {
			if (Android_Utils.hasPermission(activity,
					Manifest.permission.ACCESS_NETWORK_STATE)) {
				mPreviousHavePermission = 1;

			} else {
				mPreviousHavePermission = 0;
			}
		}

		if (mPreviousHavePermission != 1) {
			return;
		}
		if (timer == null) {
			// Ticks about every 3 s over a 10 s run; onFinish calls activateTimer, which restarts
			// the same timer, so polling continues.
			timer = new CountDownTimer(10000, 3000) {

				@Override
				public void onTick(long millisUntilFinished) {

					final Android_NetworkStatus instance = Android_NetworkStatus
							.getInstance(activity);
					if (instance != null)
						instance.checkThreadNetworkConnection();
				}

				@Override
				public void onFinish() {

					activateTimer();

				}
			};
		}

		// Cancel then start restarts the countdown from the full 10 s.
		timer.cancel();
		timer.start();
		
	}
}
