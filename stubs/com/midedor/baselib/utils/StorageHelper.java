/*
 * Replaces the maker's library com.midedor.baselib (not served): folders on the external
 * storage.
 */
package com.midedor.baselib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageHelper {

    private static StorageHelper instance;

    public static StorageHelper getInstance() {
        if (instance == null) {
            instance = new StorageHelper();
        }
        return instance;
    }

    /**
     * subPath is taken from the storage's root (e.g. "/FakeCall/voice/"); the folder is created.
     * Returns "" when no storage is mounted.
     */
    public String getDirPath(Context context, String subPath) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        File dir = new File(Environment.getExternalStorageDirectory(), subPath);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
