// Stand-in for the expansion-file downloader library (com.google.android.vending.expansion.downloader),
// which no registry serves. Written from its callers in this app.
package com.google.android.vending.expansion.downloader;

/** Bytes downloaded of all files, the time left in milliseconds and the speed in bytes a millisecond. */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
