package com.calvotor.sonicCD;

import android.app.Activity;
import android.content.Intent;

import com.christianwhitehead.rsdk.RetroEngineOnline;

/**
 * The online module used when no online class loads (see SonicCDActivity.onCreate). There is no
 * online service: it is not valid, never signed in, and every request is dropped.
 */
public class OnlineDummyService extends RetroEngineOnline {
    public OnlineDummyService(SonicCDActivity activity) {
    }

    @Override
    public void createOnlineHelper() {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean validIsSignIn() {
        return false;
    }

    @Override
    public void validStart(Activity activity) {
    }

    @Override
    public void validStop() {
    }

    @Override
    public void validDisconnect() {
    }

    @Override
    public void validActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void handleSelectPlayersResult(int resultCode, Intent data) {
    }

    @Override
    public void handleInvitationInboxResult(int resultCode, Intent data) {
    }

    @Override
    public void disconnect2PVS() {
    }
}
