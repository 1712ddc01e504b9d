/*
 * Base for a customer-support component: create returns this plain class, onInit keeps the
 * Context, and every other hook is a no-op that reports failure, false or nothing. Working
 * behavior has to come from subclasses, which the protected constructor allows. The ID_ constants
 * number fields from 0 to 9, the CS_VIEW_ constants number screens from 0 to 2, and the STATE_
 * constants run from 0 to 9.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvotor.RESULT;

public class Android_CS {
    /**
     * Request code that onActivityResult implementations can compare against requestCode.
     */
    public static final int ANDROID_CS_ACT_RESULT = 10989;
    public static final int CS_TICKET_VIEW_CONVERSATION = 1;
    public static final int CS_TICKET_VIEW_NON_CONVERSATION = 0;
    public static final int CS_VIEW_HELPCENTER = 0;
    public static final int CS_VIEW_MY_TICKET = 1;
    public static final int CS_VIEW_TICKET_REQUEST = 2;
    public static final int ID_AGE_FIELD = 9;
    public static final int ID_CATELOGUE = 6;
    public static final int ID_STRING_LOC = 8;
    public static final int ID_SUBJECT = 7;
    public static final int ID_ZENDESK_APP_ID = 1;
    public static final int ID_ZENDESK_CLIENT_ID = 2;
    public static final int ID_ZENDESK_EMAIL = 5;
    public static final int ID_ZENDESK_GAME_TAG = 3;
    public static final int ID_ZENDESK_URL = 0;
    public static final int ID_ZENDESK_USERNAME = 4;
    public static final int STATE_HAVE_UNREAD_MSG_REQUEST = 6;
    public static final int STATE_NO_UPDATE_REQUEST = 5;
    public static final int STATE_ON_HIDE = 2;
    public static final int STATE_ON_HIDE_INPUT_NAME = 8;
    public static final int STATE_ON_INIT = 0;
    public static final int STATE_ON_SHOW = 1;
    public static final int STATE_ON_SHOW_INPUT_NAME = 7;
    public static final int STATE_ON_SHOW_NO_INTERNET = 9;
    public static final int STATE_REQUEST_SUCCEED = 3;
    public static final int STATE_UPDATE_REQUEST = 4;
    protected static final String TAG = "Android_CS";
    protected Context mContext = null;

    protected Android_CS() {
    }

    /**
     * Always yields the base class, so onShow on the result fails until a subclass instance is
     * used instead.
     */
    public static Android_CS create() {
        return new Android_CS();
    }

    /**
     * Stores the context in mContext for later calls and always reports success.
     */
    protected boolean onInit(Context context) {
        this.mContext = context;
        return true;
    }

    /**
     * The base reports S_FAILED for every message value.
     */
    public RESULT onShow(int message) {
        return RESULT.S_FAILED;
    }

    public boolean isCSAcivity(String _mess) {
        return false;
    }

    public boolean isVisible(int state) {
        return false;
    }

    public void onHandleCSActivity(Activity act, int STATE) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onBackKey() {
        return false;
    }

    public void onHandleRequestUpdate() {
    }
}
