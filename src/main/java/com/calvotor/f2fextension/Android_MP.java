/*
 * Holds the multiplayer constants and a method surface whose instance methods have empty bodies,
 * apart from onBackKey, which returns false. create returns a plain instance, so every room, match
 * and layout call made through it has no effect. The only working state is the static multiplayer
 * database name, read from native code the first time it is needed and cached while non-empty. The
 * constants give codes for user id fields, room and service states, in-room and remaining-player
 * value changes, and quit reasons.
 */
package com.calvotor.f2fextension;

public class Android_MP {
	protected static final String TAG					= "Android_MP";
	/**
	 * Selectors for which user id field is meant: uid, user name or email.
	 */
	protected static final int USER_ID_UID				= 0;
	protected static final int USER_ID_USER_NAME		= 1;
	protected static final int USER_ID_EMAIL			= 2;
	/**
	 * Room events 0 to 8, then service start and stop at 9 and 10.
	 */
	protected static final int STATE_ROOM_ADD			= 0;
	protected static final int STATE_ROOM_CHANGE		= 1;
	protected static final int STATE_ROOM_REMOVE		= 2;
	protected static final int STATE_ROOM_CREATE		= 3;
	protected static final int STATE_ROOM_JOIN			= 4;
	protected static final int STATE_ROOM_EXIT			= 5;
	protected static final int STATE_ROOM_START			= 6;
	protected static final int STATE_ROOM_KICK			= 7;
	protected static final int STATE_ROOM_REFRESH		= 8;
	protected static final int STATE_START_MP_SERVICE	= 9;
	protected static final int STATE_STOP_MP_SERVICE	= 10;
	/**
	 * Value events for the in-room list (11 to 13) and remaining players (14 to 16).
	 */
	protected static final int STATE_IN_ROOM_VALUE_ADD		= 11;
	protected static final int STATE_IN_ROOM_VALUE_CHANGE	= 12;
	protected static final int STATE_IN_ROOM_VALUE_REMOVE	= 13;
	protected static final int STATE_REMAIN_PLAYER_VALUE_ADD	= 14;
	protected static final int STATE_REMAIN_PLAYER_VALUE_CHANGE	= 15;
	protected static final int STATE_REMAIN_PLAYER_VALUE_REMOVE	= 16;
	/**
	 * Quit reasons, with -1 marking no valid reason.
	 */
	protected static final int STATE_QUIT_MATCH_INVALID	= -1;
	protected static final int STATE_QUIT_MATCH_PRESS_BTN	= 0;
	protected static final int STATE_QUIT_MATCH_IN_GAME	= 1;
	protected static final int STATE_QUIT_MATCH_BE_KICKED	= 2;
	protected static final int STATE_QUIT_MATCH_NO_RESPOND	= 3;
	protected static final int STATE_QUIT_MATCH_ROOM_FULL	= 4;
	
	/**
	 * An empty string means unset; getNameDatabase then asks native code.
	 */
	private static String mNameMultiplayer = "";

	/**
	 * Only constructs an instance; no setup runs.
	 */
	static Android_MP create() {

		Android_MP mp = new Android_MP();

		return mp;
	}

	protected Android_MP() {
		
	}

	protected void findMatch() {

	}
	
	protected void quickMatch(){
		
	}

	protected void createMatch(String room_id, String json_data) {

	}

	protected void deleteMatch(String room_id) {

	}

	protected void refreshMatch(String room_id, String json_data) {

	}

	protected void joinMatch(String room_id, String user_id, String user_name) {

	}
	
	protected void deletePlayingMatch(String room_id){
		
	}

	protected void quitMatch(String room_id, String json_data, boolean isHost,int state) {

	}

	protected void startMatch(String room_id, String json_data, String ow_player,
			String competitor_player, boolean isHost) {

	}

	public void onStart() {

	}

	public void onStop() {

	}

	protected void restoreStateMatch(String room_id) {

	}

	protected void onOpenLayout(final int type) {

	}

	protected void onCloseAllLayout() {

	}
	
	protected void onListRoomsViewModify(final int state, final String ID, final String name,
			final String owner, String ownerID, final int status ,final String[] listRemainPlayers) {

	}

	protected void onVisibleMatchListView(final boolean visible){
		
	}
	
	protected void onHandleInRoomView(final int state, final String ID,final String name, 
			final String owner, final String ownerID, final String namePlayer ,final int status, final long timeCreate, final long duration ,final String[] listPlayers) {

	}
	
	public void onDestroy() {


	}


	protected void sendDataToServer(String data) {

	}
	
	/**
	 * Always reports the back key as unhandled.
	 */
	public boolean onBackKey() {

		return false;
	}

	


	/**
	 * Name of the multiplayer database; falls back to the native value when unset.
	 */
	public static void setNameDatabase(final String name) {
		// A null name makes the next getNameDatabase throw, because isEmpty is called on it; an
		// empty name forces a new native lookup.
		mNameMultiplayer = name;
	}

	public static String getNameDatabase() {
		// The native value is cached only when non-empty; an empty result is requested again on
		// the next call.
		if (mNameMultiplayer.isEmpty()) {
			mNameMultiplayer = F2FAndroidJNI.getNameMPDB();
		}

		return mNameMultiplayer;
	}
}
