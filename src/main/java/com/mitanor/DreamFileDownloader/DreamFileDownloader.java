package com.mitanor.DreamFileDownloader;

import android.content.Context;

import java.io.File;

/**
 * Knows where the game's downloads go.
 */
public class DreamFileDownloader {

    private static Context mContext;
    private static String mDownloadPath;

    /** Keeps the context and the download folder, and makes the folder. */
    public static void init(Context context, String downloadPath) {
        mContext = context.getApplicationContext();
        mDownloadPath = downloadPath;
        new File(downloadPath).mkdirs();
    }
}
