package com.altenia.abappsBackup.util;

import android.content.Context;
import android.text.format.Formatter;

public class CleanUtil {

    /**
     * Short human-readable size, such as "1.2 MB".
     */
    public static String formatShortFileSize(Context context, long bytes) {
        return Formatter.formatShortFileSize(context, bytes);
    }
}
