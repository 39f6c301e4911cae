/*
 * Shows one installed app, identified by the "pack" intent extra, and copies its installed APK
 * into a backup folder. onCreate reads the package's label, version, icon and APK path, wires the
 * open and backup buttons, and starts a native banner ad load. The backup button runs
 * FileSaveTask, which picks a destination from the Android version, the stored storage location
 * ("internal" or other) and SD card presence. It can first call deleteExistinApk to remove an
 * earlier backup of the same package. The task then copies either with file streams or through
 * FileUtil and reports the result on the UI thread.
 */
package com.altenia.abappsBackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.altenia.abappsBackup.data.Constant;
import com.altenia.abappsBackup.sdCard.SdCardUtility;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppsReceverActivity extends Activity {
    ImageView mImageView;
    ProgressBar progress;
    TextView mTextName, mTextTitle, mTextSuccess, mTextVersion, mTextSize;
    LinearLayout mLLBackup, mLLOpen;
    /**
     * versionCode actually holds the version name; together with name it builds the backup file
     * name.
     */
    String versionCode, name;
    String packageName = "";
    SharedPreferenceStorage sharedPreferenceStorage;
    SharedPreferenceUri sharedPreferenceUri;
    private SharedPreferences prefs;
    /**
     * Stays null when onCreate cannot find the package, which makes the backup task return null
     * and report failure.
     */
    private File apkFile;
    private PackageManager pm;

    private NativeAdLayout nativeAdLayout;
    private NativeBannerAd nativeBannerAd;
    private LinearLayout llAd;
    /**
     * The package name as reported by PackageInfo; deleteExistinApk compares backups against it.
     */
    private String pkg = "";

    /**
     * Scans the backup folder for non-empty .apk files, parses each one with
     * getPackageArchiveInfo, and deletes the first whose package name matches pkgName, ignoring
     * case. For example, with pkgName "com.foo" and a folder holding Foo_1.0.apk built from
     * com.foo, that file is deleted and the scan stops. It returns true both after a deletion and
     * when nothing matches; it returns false only when an exception is caught.
     */
    public boolean deleteExistinApk(final Context appContext, String pkgName) {
        File backupDir;
        try {
            // Same folder choice as the copy: "internal" uses BASE_PATH, any other location uses
            // the SD card if one exists, and otherwise falls back to BASE_PATH.
            if (sharedPreferenceStorage.getLocation().equalsIgnoreCase("internal")) {
                backupDir = new File(Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);
            } else {
                if (SdCardUtility.isSdExist()) {
                    backupDir = new File(SdCardUtility.getSdPath() + "/" + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);
                } else {
                    backupDir = new File(Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);
                }
            }

            // Creating a missing folder lets the directory check below pass, and an empty folder
            // simply leaves the loop with nothing to do.
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }

            if (backupDir.exists() && backupDir.isDirectory()) {
                //app found for delete
                for (File f : backupDir.listFiles()) {
                    if (f.length() > 0 && f.getPath().endsWith(".apk")) {
                        String mApkFile = f.getPath();

                        // Returns null for files that cannot be parsed as packages; the check
                        // below skips those.
                        PackageInfo packageInfo = appContext.getPackageManager().getPackageArchiveInfo(mApkFile, PackageManager.GET_ACTIVITIES);

                        if (packageInfo != null) {
                            ApplicationInfo appInfo = packageInfo.applicationInfo;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                if (appInfo.packageName.equalsIgnoreCase(pkgName)) {
                                    // From Lollipop on, deletion goes through FileUtil with the
                                    // URI saved in SharedPreferenceUri; older versions delete the
                                    // File directly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        FileUtil.deleteFile(f, false, appContext, Uri.parse(sharedPreferenceUri.getUri()));
                                    } else {
                                        f.delete();
                                    }
                                    // Only the first matching archive is removed; other backups of
                                    // the same package are left in place.
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_recever);

        sharedPreferenceStorage = new SharedPreferenceStorage(this);
        sharedPreferenceUri = new SharedPreferenceUri(this);
        Intent mIntent = getIntent();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        packageName = mIntent.getStringExtra("pack");

        mImageView = (ImageView) findViewById(R.id.image);
        progress = (ProgressBar) findViewById(R.id.progressBar2);
        mTextName = (TextView) findViewById(R.id.name);
        mTextTitle = (TextView) findViewById(R.id.TitleName);
        mTextSuccess = (TextView) findViewById(R.id.success);
        mTextVersion = (TextView) findViewById(R.id.version);
        mTextSize = (TextView) findViewById(R.id.size);
        mLLBackup = (LinearLayout) findViewById(R.id.LLBackup);
        mLLOpen = (LinearLayout) findViewById(R.id.LLOpen);
        llAd = (LinearLayout) findViewById(R.id.llAd);

        // The ad loads asynchronously and fills llAd later through its listener, so it does not
        // hold up the package lookup below.
        initNativeAds();

        pm = getApplicationContext().getPackageManager();

        try {
            // On NameNotFoundException none of the views are filled and apkFile stays null.
            ApplicationInfo app = getPackageManager().getApplicationInfo(packageName, 0);
            PackageInfo pInfo = getPackageManager().getPackageInfo(packageName, 0);
            Drawable d = pm.getApplicationIcon(app);
            name = String.valueOf(pm.getApplicationLabel(app));
            versionCode = pInfo.versionName;
            pkg = pInfo.packageName;
            // publicSourceDir is the installed APK, so the size shown and the file copied later
            // are that file.
            apkFile = new File(pInfo.applicationInfo.publicSourceDir);
            mTextSize.setText(Formatter.formatFileSize(this, apkFile.length()));
            mImageView.setImageDrawable(d);
            mTextTitle.setText(name);
            mTextName.setText(name);
            mTextVersion.setText("Version : " + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "error in getting icon", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        mLLOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apps without a launcher activity give a null intent, and the click then does
                // nothing.
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (LaunchIntent != null) {
                    startActivity(LaunchIntent);
                }
            }
        });

        mLLBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An AsyncTask instance can run only once, so each click creates a new task.
                new FileSaveTask().execute();
            }
        });

        // KEY_AUTO_BACKUP defaults to true, so when it has never been set the backup button is
        // hidden and success is shown. The location in this toast is always built from BASE_PATH.
        if (prefs.getBoolean(SettingActivity.KEY_AUTO_BACKUP, true)) {
            mLLBackup.setVisibility(View.GONE);
            mTextSuccess.setText("Backup Successful.");
            Toast.makeText(this, "Backup Successful... Location : " + Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator, Toast.LENGTH_LONG).show();
            mTextSuccess.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a native banner ad whose listener renders it into llAd and makes that container
     * visible once it loads; load errors are only logged.
     */
    public void initNativeAds() {
        final NativeBannerAd mNativeBannerAd = new NativeBannerAd(this, "Constant.AD_APP_RECEIVER_ACTIVITY_NATIVE");

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.w("FBAudienceNetwork", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Renders at the library's 100-height banner type before it is added to the
                // container.
                View adView = NativeBannerAdView.render(AppsReceverActivity.this, mNativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);

                LinearLayout adContainer = (LinearLayout) findViewById(R.id.llAd);
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression callback
            }
        };


        // Request an ad
        mNativeBannerAd.loadAd(
                mNativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }


    /**
     * Copies the APK off the main thread. onPostExecute treats a non-null result as success and
     * null, which a failed copy returns, as failure.
     */
    private class FileSaveTask extends AsyncTask<Void, Integer, File> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress bar and status text
            // appear before any file work starts.
            progress.setVisibility(View.VISIBLE);
            mTextSuccess.setText("Backing up....");
        }

        @Override
        protected File doInBackground(Void... params) {
            // Without the package found in onCreate there is no APK to copy.
            if (apkFile == null) return null;
            File dest = null;

            File dir;
            // For example, label "Notes" and version name "2.1" give "Notes_2.1.apk", so a second
            // backup of the same version targets the same name.
            String fileName = name + "_" + versionCode + ".apk";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (sharedPreferenceStorage.getLocation().equalsIgnoreCase("internal")) {

                    if (prefs.getBoolean(SettingActivity.KEY_OVERRIDE, false)) {
                        // delete the same app before copying again to avoid duplicate. This runs on the
                        // task's worker thread and ends before the copy starts.
                        deleteExistinApk(AppsReceverActivity.this, pkg);
                    }

                    dir = new File(Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File destination = new File(dir.getPath() + "/" + fileName);
                    try {
                        // Has no effect when the file already exists; the FileOutputStream below
                        // then truncates it, so the new copy replaces the old contents.
                        destination.createNewFile();

                        InputStream in = new FileInputStream(apkFile);
                        OutputStream out = new FileOutputStream(destination);

                        // Copies in 1 KB chunks until read returns -1 at the end of the source.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                    // The folder, not the copied file, is returned; onPostExecute only tests for
                    // non-null.
                    dest = dir;

                    // Sets the bar to 0 through onProgressUpdate on the UI thread; all calls in
                    // this task pass 0.
                    publishProgress(0);
                } else {
                    if (SdCardUtility.isSdExist()) {

                        if (prefs.getBoolean(SettingActivity.KEY_OVERRIDE, false)) {
                            // delete the same app before copying again to avoid duplicate. This runs on the
                            // task's worker thread and ends before the copy starts.
                            deleteExistinApk(AppsReceverActivity.this, pkg);
                        }

                        // With an SD card present on Lollipop and later, the copy goes through
                        // FileUtil and the saved URI instead of file streams.
                        boolean status = FileUtil.copyFile(apkFile.getPath(), fileName, Uri.parse(sharedPreferenceUri.getUri()), AppsReceverActivity.this);

                        if (status) {
                            // The source APK is returned only as a non-null success marker; on
                            // failure dest stays null, so the task reports failure.
                            dest = apkFile;
                            publishProgress(0);
                        } else {
                            publishProgress(0);
                        }

                    } else {
                        if (prefs.getBoolean(SettingActivity.KEY_OVERRIDE, false)) {
                            // delete the same app before copying again to avoid duplicate. This runs on the
                            // task's worker thread and ends before the copy starts.
                            deleteExistinApk(AppsReceverActivity.this, pkg);
                        }

                        // With no SD card, the backup falls back to BASE_PATH, and the copy runs
                        // the same way as in the internal case.
                        dir = new File(Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);

                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        File destination = new File(dir.getPath() + "/" + fileName);
                        try {
                            destination.createNewFile();

                            InputStream in = new FileInputStream(apkFile);
                            OutputStream out = new FileOutputStream(destination);

                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            in.close();
                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }

                        dest = dir;

                        publishProgress(0);
                    }
                }
            } else {
                // Before Lollipop, every location writes with plain file streams, and the internal
                // case works as it does above.
                if (sharedPreferenceStorage.getLocation().equalsIgnoreCase("internal")) {

                    if (prefs.getBoolean(SettingActivity.KEY_OVERRIDE, false)) {
                        // delete the same app before copying again to avoid duplicate. This runs on the
                        // task's worker thread and ends before the copy starts.
                        deleteExistinApk(AppsReceverActivity.this, pkg);
                    }

                    dir = new File(Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File destination = new File(dir.getPath() + "/" + fileName);
                    try {
                        destination.createNewFile();

                        InputStream in = new FileInputStream(apkFile);
                        OutputStream out = new FileOutputStream(destination);

                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                    dest = dir;

                    publishProgress(0);
                } else {

                    if (prefs.getBoolean(SettingActivity.KEY_OVERRIDE, false)) {
                        // delete the same app before copying again to avoid duplicate. This runs on the
                        // task's worker thread and ends before the copy starts.
                        deleteExistinApk(AppsReceverActivity.this, pkg);
                    }

                    // Builds the folder directly on SdCardUtility.getSdPath and copies with file
                    // streams rather than through FileUtil.
                    dir = new File(SdCardUtility.getSdPath() + "/" + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File destination = new File(dir.getPath() + "/" + fileName);
                    try {
                        destination.createNewFile();

                        InputStream in = new FileInputStream(apkFile);
                        OutputStream out = new FileOutputStream(destination);

                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                    dest = dir;

                    publishProgress(0);
                }
            }

            // Null here means the FileUtil copy failed; the stream branches return null earlier if
            // they fail.
            return dest;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progress.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(File result) {

            // The bar is hidden whatever the result, so a failed backup does not leave it
            // spinning.
            if (progress != null)
                progress.setVisibility(View.GONE);

            if (result != null) {
                mTextSuccess.setText("Backup Successful.");
                String Location;

                // The location text is worked out again from the current preferences, in the same
                // order of checks that deleteExistinApk uses.
                if (sharedPreferenceStorage.getLocation().equalsIgnoreCase("internal")) {
                    Location = (Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);
                } else if (SdCardUtility.isSdExist()) {
                    Location = (SdCardUtility.getSdPath() + "/" + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);
                } else {
                    Location = (Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);
                }

                Toast.makeText(AppsReceverActivity.this, "Backup Successful... Location : " + Location, Toast.LENGTH_LONG).show();
                mTextSuccess.setVisibility(View.VISIBLE);
            } else {
                // Brings the backup button back so the user can retry, even when the auto-backup
                // path in onCreate had hidden it.
                mTextSuccess.setVisibility(View.GONE);
                mLLBackup.setVisibility(View.VISIBLE);
                Toast.makeText(AppsReceverActivity.this, "App backup failed", Toast.LENGTH_LONG).show();
            }
        }
    }

}
