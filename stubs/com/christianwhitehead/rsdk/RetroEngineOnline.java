// Stand-in for the game engine's online-module base (com.christianwhitehead.rsdk.RetroEngineOnline).
// The engine is not here: this is the contract that the game's online modules fill.
package com.christianwhitehead.rsdk;

import android.app.Activity;
import android.content.Intent;

public abstract class RetroEngineOnline {
    /** The engine's versus-match state; 2 while a two-player match is connected. */
    public static int vsState = 0;

    public abstract void createOnlineHelper();

    public abstract boolean isValid();

    public abstract boolean validIsSignIn();

    public abstract void validStart(Activity activity);

    public abstract void validStop();

    public abstract void validDisconnect();

    public abstract void validActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void handleSelectPlayersResult(int resultCode, Intent data);

    public abstract void handleInvitationInboxResult(int resultCode, Intent data);

    public abstract void disconnect2PVS();
}
