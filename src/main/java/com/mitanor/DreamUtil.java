package com.mitanor;

import android.os.Environment;

public class DreamUtil {

    /** The external storage folder's path when it is mounted, else null. */
    public static String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }
}
