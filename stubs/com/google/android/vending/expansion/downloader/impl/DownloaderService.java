// Stand-in for the expansion-file downloader library (com.google.android.vending.expansion.downloader),
// which no registry serves. Written from its callers in this app.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * The download service base. Before it downloads, it asks the store's licence server which files
 * this app may fetch; that server is not here and its stand-in always refuses, so a started
 * download ends in STATE_FAILED_UNLICENSED, which the connected client is told.
 */
public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";
    public static final String EXTRA_PENDING_INTENT = "EPI";

    private int mState = IDownloaderClient.STATE_IDLE;
    private int mFlags = 0;
    private Messenger mClient = null;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    if (mState == IDownloaderClient.STATE_DOWNLOADING) {
                        setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    }
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    startDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    mFlags = data.getInt(DownloaderServiceMarshaller.PARAMS_FLAGS);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    mClient = data.getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER);
                    report();
                    break;
            }
        }
    });

    /** The app's public key, which the licence server's answer is checked with. */
    public abstract String getPublicKey();

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startDownload();
        return START_NOT_STICKY;
    }

    private void startDownload() {
        setState(IDownloaderClient.STATE_CONNECTING);
        if (!licenceServerAllows(getPackageName(), getPublicKey())) {
            Log.w(TAG, "licence server refused the download for " + getPackageName());
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            stopSelf();
        }
    }

    /** The store's licence server stand-in: it always refuses. */
    private static boolean licenceServerAllows(String packageName, String publicKey) {
        return false;
    }

    private void setState(int state) {
        mState = state;
        report();
    }

    private void report() {
        if (mClient == null) {
            return;
        }
        Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED);
        Bundle data = new Bundle();
        data.putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, mState);
        msg.setData(data);
        try {
            mClient.send(msg);
        } catch (RemoteException e) {
            mClient = null;
        }
    }
}
