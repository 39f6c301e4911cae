package com.altenia.abappsBackup.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.altenia.abappsBackup.SettingActivity;
import com.altenia.abappsBackup.SharedPreferenceStorage;
import com.altenia.abappsBackup.model.BackupModel;
import com.altenia.abappsBackup.sdCard.SdCardUtility;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utils {

    /**
     * Marks each app of the list whose package already has a backup APK in the current backup
     * folder, and returns the list.
     */
    public static List<BackupModel> backupExistCheckerSystem(List<BackupModel> list, Context context,
                                                             SharedPreferences prefs, SharedPreferenceStorage storage) {
        String folder = prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup");
        File dir;
        if (storage.getLocation().equalsIgnoreCase("internal")) {
            dir = new File(Constant.BASE_PATH + folder);
        } else if (SdCardUtility.isSdExist()) {
            dir = new File(SdCardUtility.getSdPath() + "/" + folder);
        } else {
            dir = new File(Constant.BASE_PATH + folder);
        }

        Set<String> backedUp = new HashSet<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".apk")) {
                    PackageInfo info = context.getPackageManager().getPackageArchiveInfo(f.getPath(), 0);
                    if (info != null) {
                        backedUp.add(info.packageName);
                    }
                }
            }
        }
        for (BackupModel model : list) {
            model.setBackupExist(backedUp.contains(model.getPackgae_name()));
        }
        return list;
    }
}
