// Stand-in for the expansion-file downloader library (com.google.android.vending.expansion.downloader),
// which no registry serves. Written from its callers in this app.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** The requests that the activity sends to the download service. */
public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}
