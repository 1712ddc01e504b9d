package com.calvotor.f2fextension;

import android.content.Intent;

import com.calvotor.RESULT;

/**
 * Default Play services layer. Every hook here reports "not handled" (false, null, -1 or
 * "UNKNOWN") or does nothing. Real behaviour comes from whatever object Android_F2F.getGGPlay
 * returns.
 */
public class Android_Play
{
    public final static int    STATE_START_GG_PLAY = 0;
    public final static int    STATE_STOP_GG_PLAY = 1;
    public final static int    STATE_DISCONNECT_GG_PLAY = 2;

    public final static int    RESULT_CONNECTED = 0;
    public final static int    RESULT_DISCONNECTED = 1;
    /**
     * Has the value 0, the same as RESULT_CONNECTED, so a comparison on the number alone matches
     * both.
     */
    public final static int    RESULT_RECONNECT_REQUIRED = 0;

    private final static String TAG = "Android_Play";


    //////////////////////////////////////// CONNECT TO GG PLAY ///////////////////////////////////////////////////////////
    //////////////////////////////////////// CONNECT TO GG PLAY ///////////////////////////////////////////////////////////
    protected Android_Play() {}

    /**
     * Public and static, so any code can change it for the whole process. It defaults to true.
     */
    public static boolean USE_ANONYMOUS_SIGNIN = true;

    /**
     * -1 is returned for every code, meaning no mapping.
     */
    protected int getCodeResult(int code) {
        return -1;
    }
    /**
     * The current activity must be an Android_F2F, or the cast throws. The call dispatches to the
     * getCodeResult of the object that getGGPlay returns.
     */
    public static int GET_GAME_ACTIVITY_CODE(int code) {
        Android_Play ggplay = ((Android_F2F) Android_Utils.getActivity()).getGGPlay();
        return ggplay.getCodeResult(code);
    }
 
 
    protected void onInit() {}

    /**
     * false means the player client was not handled.
     */
    public boolean onHandlePlayerClient()
    {
        return false;
    }

    protected boolean isSignedIn()
    {
        return false;
    }


    /**
     * null means no client is available.
     */
    public Object getOLDGoogleClient()
    {
        return null;
    }

    /*****************************************************************************************
     * @desc    :   request information of current activity
     * @param		requestCode : code of request
     * @param		resultCode : result of code request
     * @param		intent : result of information data
     * @return      void
     ****************************************************************************************/
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {}

    /*****************************************************************************************
     * @desc    :   handle when back key pressed
     * @param		none
     * @return      boolean : the client set success or fail for this action
     ****************************************************************************************/
    protected boolean onBackKey()
    {
        //need check back button
        return false;
    }

    /*****************************************************************************************
     * @desc    :   handle when game is paused
     * @param		none
     * @return      none
     ****************************************************************************************/
    protected void onPause() { }

    /*****************************************************************************************
     * @desq    :   handle when game is resumed
     * @param		none
     * @return      none
     ****************************************************************************************/
    protected void onResume()
    {

    }
    
    /*****************************************************************************************
     * @desc    :   handle when app destroy
     * @param		none
     * @return      none
     ****************************************************************************************/
    protected void onDestroy()
    {

    }
    
    /*****************************************************************************************
     * @desc    :   sub process when stop app
     * @param		none
     * @return      none
     ****************************************************************************************/
    protected void onStop() { }

    //////////////////////////////////////// LEADER BOARD ///////////////////////////////////////////////////////////
    //////////////////////////////////////// LEADER BOARD ///////////////////////////////////////////////////////////

    /*****************************************************************************************
     * @desc    :   show the achievement popup
     * @param		none
     * @return      handle success or fail of system
     ****************************************************************************************/
    public boolean onShowAchievementPopUp()
    {
        return false;
    }

    /*****************************************************************************************
     * @desc    :   show the leader board popup
     * @param		none
     * @return      handle success or fail of system
     ****************************************************************************************/
    public boolean onShowLeaderboardPopUp()
    {
        return false;
    }

    /*****************************************************************************************
     * @desc    :   submit a score to a leader board
     * @param		board_id : leader board id
     * @param		VALUE : score to submit
     * @return      handle success or fail of system
     ****************************************************************************************/
    public boolean onSubmitScoreLeaderboard(String board_id, long VALUE)
    {
        return false;
    }
    //////////////////////////////////////// LEADER BOARD ///////////////////////////////////////////////////////////
    //////////////////////////////////////// LEADER BOARD ///////////////////////////////////////////////////////////



    //////////////////////////////////////// ACHIEVEMENT ///////////////////////////////////////////////////////////
    //////////////////////////////////////// ACHIEVEMENT ///////////////////////////////////////////////////////////
    /*****************************************************************************************
     * @desc    :   unlock achievement with specified name of achievement id
     * @param		achievement_id : name of achievement id
     * @return      boolean : success or fail of this function
     ****************************************************************************************/
    public boolean onUnlockAchievement(String achievement_id)
    {
        return false;
    }
    //////////////////////////////////////// ACHIEVEMENT ///////////////////////////////////////////////////////////
    //////////////////////////////////////// ACHIEVEMENT ///////////////////////////////////////////////////////////


    //////////////////////////////////////// MULTIPLAYER SERVICE ///////////////////////////////////////////////////////////
    //////////////////////////////////////// MULTIPLAYER SERVICE ///////////////////////////////////////////////////////////
    protected Android_MP m_multiplayer_service;

    protected void onDestroyMPService()
    {
    }

    protected boolean onStartMPService()
    {
        // Creates the service only once. Returns true only when this call created it, and false
        // when one already exists.
        if (m_multiplayer_service == null)
        {
            m_multiplayer_service = Android_MP.create();
            return true;
        }

        return false;
    }

    protected boolean onStopMPService()
    {
        // Only drops the reference and always returns true. A later onStartMPService creates a new
        // service.
        m_multiplayer_service = null;
        return true;
    }


    protected RESULT isMPValid()
    {
        // The database name is checked first, so with no name the result is S_NOT_EXIST even when
        // a service exists.
        if (Android_MP.getNameDatabase().isEmpty())
            return RESULT.S_NOT_EXIST;
        else if(m_multiplayer_service == null)
            return RESULT.S_NULL_POINTER;

        return RESULT.S_OK;
    }

    //////////////////////////////////////// MULTIPLAYER SERVICE ///////////////////////////////////////////////////////////
    //////////////////////////////////////// MULTIPLAYER SERVICE ///////////////////////////////////////////////////////////


    //////////////////////////////////////// REMOTE CONFIG ///////////////////////////////////////////////////////////
    //////////////////////////////////////// REMOTE CONFIG ///////////////////////////////////////////////////////////
    protected static String m_default_web_id = "";
    protected Android_Config m_remote_config;

    protected void onStartRemoteConfig()
    {
        // Created only on the first call. Both callbacks ignore their results.
        if (m_remote_config == null)
        {

            m_remote_config = Android_Config.create
            (
                    new Android_Config.Android_Config_Callback()
                    {
                        @Override
                        public void onFailed()
                        {
                        }

                        @Override
                        public void onSucceed(String name, Object data)
                        {

                        }
                    }
            );
        }
    }


    /**
     * Static, so the id is shared by every instance.
     */
    public static void setDefaultWebID(String id)
    {
        m_default_web_id = id;
    }


    /**
     * "UNKNOWN" stands for no advertising id.
     */
    public String getUserAdsID()
    {
        return "UNKNOWN";
    }

    //////////////////////////////////////// REMOTE CONFIG ///////////////////////////////////////////////////////////
    //////////////////////////////////////// REMOTE CONFIG ///////////////////////////////////////////////////////////



    //////////////////////////////////////// HANDLE STATE GG PLAY ///////////////////////////////////////////////////////////
    //////////////////////////////////////// HANDLE STATE GG PLAY ///////////////////////////////////////////////////////////
    /*****************************************************************************************
     * @desc    : 	handle state of app with google play; reports the state codes to the native side
     * @param	:   state : state of google play
     *              force_call_to_C : force the call to the native side
     * @return      void
     ****************************************************************************************/
    protected void onHandleState(int state , boolean force_call_to_C)
    {
        // Whatever state and force flag are passed, this default sends SEGA_SIGN_IN_BEGIN and then
        // SEGA_SIGN_IN_END to the native side, always in that order.
        F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_SIGN_IN_BEGIN);
        F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_SIGN_IN_END);
    }
    //////////////////////////////////////// HANDLE STATE GG PLAY ///////////////////////////////////////////////////////////
    //////////////////////////////////////// HANDLE STATE GG PLAY ///////////////////////////////////////////////////////////
}
