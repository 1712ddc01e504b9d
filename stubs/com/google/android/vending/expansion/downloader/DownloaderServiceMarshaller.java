// Stand-in for the expansion-file downloader library (com.google.android.vending.expansion.downloader),
// which no registry serves. Written from its callers in this app.
package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** Sends the client's requests to the download service through its Messenger. */
public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 4;
    public static final String PARAMS_FLAGS = "flags";
    public static final String PARAM_MESSENGER = "messenger";

    /**
     * This proxy sends only pause, continue, flag and client-update requests. The library's
     * IDownloaderService also has abort and download-status requests, which this stub cannot send.
     */
    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            private void send(int what, Bundle data) {
                Message msg = Message.obtain(null, what);
                msg.setData(data);
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestPauseDownload() {
                send(MSG_REQUEST_PAUSE_DOWNLOAD, new Bundle());
            }

            @Override
            public void requestContinueDownload() {
                send(MSG_REQUEST_CONTINUE_DOWNLOAD, new Bundle());
            }

            @Override
            public void setDownloadFlags(int flags) {
                Bundle data = new Bundle();
                data.putInt(PARAMS_FLAGS, flags);
                send(MSG_SET_DOWNLOAD_FLAGS, data);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Bundle data = new Bundle();
                data.putParcelable(PARAM_MESSENGER, clientMessenger);
                send(MSG_REQUEST_CLIENT_UPDATE, data);
            }
        };
    }
}
