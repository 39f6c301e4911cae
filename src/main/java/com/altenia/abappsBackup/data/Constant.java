package com.altenia.abappsBackup.data;

import android.os.Environment;

/**
 * Paths shared by the backup code. BASE_PATH is the external storage root followed by "/".
 */
public class Constant {
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
}
