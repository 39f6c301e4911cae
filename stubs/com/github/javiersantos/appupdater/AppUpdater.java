// Stand-in for the AppUpdater library, which no registry here serves. No update source can be
// reached from this build: it tells the user the installed version and that no update information
// is available.
package com.github.javiersantos.appupdater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppUpdater {
    private final Context context;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public void start() {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "unknown";
        }
        new AlertDialog.Builder(context)
                .setTitle("Check For Update")
                .setMessage("Installed version : " + version + "\nNo update information is available.")
                .setPositiveButton("OK", null)
                .show();
    }
}
