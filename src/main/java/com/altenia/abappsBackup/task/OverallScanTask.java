package com.altenia.abappsBackup.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.altenia.abappsBackup.callback.IScanCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walks the external storage tree off the UI thread and reports the absolute paths of the files
 * whose names end in ".apk". Each directory's entries are visited in name order.
 */
public class OverallScanTask extends AsyncTask<Void, Void, Void> {
    private final IScanCallback callback;

    // The context is accepted from the caller; the walk needs none.
    public OverallScanTask(IScanCallback callback, Context context) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        callback.onBegin();
        List<String> apkPaths = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), apkPaths);
        callback.onFinish(apkPaths);
        return null;
    }

    private void scan(File dir, List<String> apkPaths) {
        callback.onProgress(dir.getAbsolutePath());
        File[] files = dir.listFiles();
        if (files == null) {
            // unreadable directory
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, apkPaths);
            } else if (file.getName().endsWith(".apk")) {
                apkPaths.add(file.getAbsolutePath());
            }
        }
    }
}
