package com.altenia.abappsBackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.altenia.abappsBackup.data.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Starts AppsReceverActivity for each newly installed package. With auto-backup on, it first
 * copies the package's APK into the backup folder as Label_version.apk.
 */
public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getData().getSchemeSpecificPart();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(SettingActivity.KEY_AUTO_BACKUP, true)) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                File dir = new File(Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup"));
                dir.mkdirs();
                FileUtil.copy(new FileInputStream(info.applicationInfo.publicSourceDir),
                        new FileOutputStream(new File(dir, pm.getApplicationLabel(info.applicationInfo) + "_" + info.versionName + ".apk")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        context.startActivity(new Intent(context, AppsReceverActivity.class)
                .putExtra("pack", packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
