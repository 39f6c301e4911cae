package com.altenia.abappsBackup.callback;

import java.util.List;

/**
 * Progress of a storage scan for APK files.
 */
public interface IScanCallback {
    void onBegin();

    void onProgress(String path);

    void onFinish(List<String> apkPaths);
}
