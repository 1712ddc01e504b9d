/*
 * Builds an in-app update prompt from an inflated layout, attaches it to a parent view group on
 * the UI thread, and reports its opening and closing to native code. create runs onInit, which
 * stores the display flag and inflates the view; a flag above zero shows the prompt, and flag 2
 * also shows a skip button. onTriggerIAU later moves between flags: 0 removes the prompt, 1 shows
 * it without skip, 2 shows it with skip. The update button opens the store through the activity's
 * IAB manager, while skip detaches the view and reports the hide state. Texts come from native
 * string ids, with "%s" in the message replaced by the app name.
 */
package com.calvotor.f2fextension;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class Android_IAU {
	public static final String	TAG				    	= "Android_IAU_Google";
	public static final int		STATE_OPEN_DIALOG	 	= 0; // reported when the update dialog is shown
	public static final int		STATE_HIDE_DIALOG  		= 1; // reported when the update dialog is removed
	public static final int		REQUEST_CODE  	       	= 10001;

	/* Begin string */
	static final int STRING_UPDATE_TITLE			=	214;
	/**
	 * Ids handed to F2FAndroidJNI.GETSTR for the title, message, update-button and skip-button
	 * texts.
	 */
	static final int STRING_UPDATE_MSG			=	215;
	static final int STRING_UPDATE_BTN			=	216;
	static final int STRING_UPDATE_BTN_SKIP		=	46;
	/* End string */

	private ViewGroup mView = null;
	private ViewGroup mParentView = null;


	private TextView mTxtTitle = null;
	private TextView mTxtMsg = null;

	/**
	 * Last flag applied; -1 until onInit runs, and both onInit and onTriggerIAU return early when
	 * asked for the flag already stored.
	 */
	private int m_flag_show = -1;

	/**
	 * Returns null only when onInit rejects the flag, which on a fresh instance happens just for
	 * -1.
	 */
	public static Android_IAU create(ViewGroup parent_view, int flag){

		Android_IAU iau = new Android_IAU();
		if(iau.onInit(parent_view, flag)){

			return iau;
		}	

		return null;
	}
	private boolean onInit(ViewGroup parent_view, int flag) {
		// A new instance holds -1 here, so only flag -1 fails this check.
		if(m_flag_show == flag){		
			return false;
		}
		m_flag_show = flag;
		mParentView = parent_view;

		LayoutInflater 	l_inflater = Android_Utils.getActivity().getLayoutInflater();
		// Inflated without attaching, so the view joins the parent only through addToMainView when
		// a visible flag is applied.
		mView = (ViewGroup) l_inflater.inflate(R.layout.layout_in_app_update, mParentView, false);


		// The rest of the setup is posted, so the texts and listeners are set after create has
		// already returned.
		Android_Utils.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				// Flags 1 and 2 attach the prompt; 0 leaves it detached and hidden.
				if(m_flag_show > 0){					
					// The begin and open callbacks fire only when addToMainView reports success.
					if(Android_Utils.addToMainView(mParentView, mView, Android_F2F.VIEW_IDX_IAU)){
						mView.setVisibility(View.VISIBLE);
						F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_IN_APP_UPDATE_BEGIN);
						F2FAndroidJNI.callbackStateIAU(STATE_OPEN_DIALOG);
					}
				}else{					
					mView.setVisibility(View.GONE);	
				}	

				String l_update_title = F2FAndroidJNI.GETSTR( STRING_UPDATE_TITLE);

				String l_update_msg = F2FAndroidJNI.GETSTR( STRING_UPDATE_MSG);
				// Every "%s" in the message is replaced by the app name.
				l_update_msg = l_update_msg.replace("%s", Android_Utils.getAppName());
				String l_update_btn = F2FAndroidJNI.GETSTR( STRING_UPDATE_BTN);
				String l_update_skip_btn = F2FAndroidJNI.GETSTR( STRING_UPDATE_BTN_SKIP);

			
				mTxtTitle = mView.findViewById(R.id.update_app_title);
				mTxtTitle.setText(l_update_title);

				mTxtMsg = mView.findViewById(R.id.update_app_body);
				mTxtMsg.setText(l_update_msg);

				Button mBtnUpdate = mView.findViewById(R.id.update_app_btn);
				mBtnUpdate.setText(l_update_btn);
				mBtnUpdate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cast requires the current activity to be an Android_F2F.
						Android_F2F activity = (Android_F2F) Android_Utils.getActivity();
						activity.getIABMgr().openStore();

					}
				});
				
				Button mBtnSkip = mView.findViewById(R.id.update_app_skip_btn);		
				mBtnSkip.setText(l_update_skip_btn);
				mBtnSkip.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					
						// m_flag_show keeps its value here, so a later onTriggerIAU with that same
						// flag returns before reaching the UI thread.
						mView.setVisibility(View.GONE);
						mParentView.removeView(mView);
						F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_IN_APP_UPDATE_END);
						
						F2FAndroidJNI.callbackStateIAU(STATE_HIDE_DIALOG);

					}
				});
				// Only flag 2 offers skipping; 1 hides the button.
				if(m_flag_show == 2)
					mBtnSkip.setVisibility(View.VISIBLE);

				else
					mBtnSkip.setVisibility(View.GONE);
			}
		});



		return true;
	}


	protected void onResume() {

	}
	protected void onDestroy() {



	}


	/**
	 * Needs onInit to have inflated mView first; otherwise the call does nothing.
	 */
	protected void onTriggerIAU(final int flag) {
		if(mView == null){		
			return;
		}
		if(m_flag_show == flag){	
			return;
		}	

		// Stored before posting, so the runnable acts on whatever flag is current when it runs,
		// not necessarily this call's value.
		m_flag_show = flag;
		Android_Utils.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Flag 0 removes an attached prompt; e.g. after create with 2, onTriggerIAU(0)
				// detaches it and reports STATE_HIDE_DIALOG. Flag 0 on a detached view, or any
				// value other than 0 to 2, changes nothing on screen.
				if( m_flag_show == 0 && mView.getParent() != null){

					mView.setVisibility(View.GONE);
					mParentView.removeView(mView);

					F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_IN_APP_UPDATE_END);
					F2FAndroidJNI.callbackStateIAU(STATE_HIDE_DIALOG);

				}

				else if(m_flag_show == 1 && mView.getParent() != null){

					// Reuses the view inflated in onInit, so its texts and listeners carry over.
					Button mBtnSkip = mView.findViewById( R.id.update_app_skip_btn);	
					if(mBtnSkip.getVisibility() != View.GONE){
						mBtnSkip.setVisibility(View.GONE);
					}
				}
				else if(m_flag_show == 1 && mView.getParent() == null){

					// Re-attaches the same view instance, with callbacks only on success; the skip
					// button is hidden even if attaching fails.
					if(Android_Utils.addToMainView(mParentView, mView, Android_F2F.VIEW_IDX_IAU)){
						mView.setVisibility(View.VISIBLE);
						F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_IN_APP_UPDATE_BEGIN);
						F2FAndroidJNI.callbackStateIAU(STATE_OPEN_DIALOG);
					}
					Button mBtnSkip = mView.findViewById( R.id.update_app_skip_btn);		
					mBtnSkip.setVisibility(View.GONE);

				}
				else if(m_flag_show == 2 && mView.getParent() != null){
					Button mBtnSkip = mView.findViewById( R.id.update_app_skip_btn);	
					if(mBtnSkip.getVisibility() == View.GONE){
						mBtnSkip.setVisibility(View.VISIBLE);
					}
				}

				else if(m_flag_show == 2 && mView.getParent() == null){

					// Same path as flag 1, but the skip button is shown.
					if(Android_Utils.addToMainView(mParentView, mView, Android_F2F.VIEW_IDX_IAU)){
						mView.setVisibility(View.VISIBLE);
						F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_IN_APP_UPDATE_BEGIN);
						F2FAndroidJNI.callbackStateIAU(STATE_OPEN_DIALOG);
					}
					Button mBtnSkip = mView.findViewById(R.id.update_app_skip_btn);		
					mBtnSkip.setVisibility(View.VISIBLE);

				}


			}
		});
	}

}
