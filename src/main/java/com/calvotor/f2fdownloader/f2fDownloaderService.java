/*
 * Expansion-file download service whose licence public key starts as the build's configured key
 * but can be replaced at runtime.
 */
package com.calvotor.f2fdownloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * This app's expansion-file download service.
 */
public class f2fDownloaderService extends DownloaderService {
    private static String BASE64_PUBLIC_KEY = BuildConfig.PUBLIC_KEY;

    /**
     * Call this before the service needs the key; the download library reads it through
     * getPublicKey.
     */
    public static void setPublicKey(String publicKey) {
        BASE64_PUBLIC_KEY = publicKey;
    }

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }
}
