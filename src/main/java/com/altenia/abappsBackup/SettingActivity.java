/*
 * Shows backup settings and keeps their summaries in step with the chosen storage location.
 * onCreate loads the preference XML and reads the location from SharedPreferenceStorage to pick a
 * root path: external storage, or the SD card path when "removable" is chosen and a card exists.
 * The disabled folder preference shows that root plus the folder name. Taps open
 * BackupStorageActivity or AddDriveActivity, or start an update check. onResume recomputes path
 * and summaries after BackupStorageActivity may have changed the location. Back always returns to
 * MainActivity.
 */
package com.altenia.abappsBackup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.altenia.abappsBackup.sdCard.SdCardUtility;
import com.github.javiersantos.appupdater.AppUpdater;

import java.io.File;

public class SettingActivity extends AppCompatPreferenceActivity {


    /**
     * These strings look up entries from R.xml.pref through findPreference and read their stored
     * values from sp, so they must match the keys in that XML.
     */
    public static String KEY_BACKUP_PATH = "backuppath";
    public static String KEY_SHOW_SYSTEM_APP = "systemapp";
    public static String KEY_AUTO_BACKUP = "autobackup";
    public static String KEY_OVERRIDE = "override";
    public static String KEY_GOOGLE_DRIVE = "googledrive";
    public static String KEY_AUTO_UPDATE = "autoupdate";
    public static String KEY_SHOW_Notification = "showautonotification";
    public static String KEY_SWICH_STORAGE = "swichstorage";

    private SharedPreferences sp;
    private EditTextPreference editText_backup_path;
    private Preference preference_google_drive;
    private Preference preference_check_update;
    private Preference preference_switch_storage;
    /**
     * The root directory that the backup folder name is appended to. onCreate and onResume
     * recompute it, and the change listener reads it.
     */
    private String path = "";
    private String loc;
    private CheckBoxPreference checkBoxPreference_override;
    private CheckBoxPreference checkBoxPreference_auto_backup;
    private CheckBoxPreference checkBoxPreference_show_system_app;
    private SwitchPreference switchPreference_show_storage;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    SessionDrive sessionDrive;
    private SharedPreferenceStorage sharedPreferenceStorage;

    SessionManager sessionManager;
    private SharedPreferenceUri sharedPreferenceUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);
        setupActionBar();

        sessionManager = new SessionManager(this);
        sharedPreferenceUri = new SharedPreferenceUri(this);
        sessionDrive = new SessionDrive(this);


        // Concatenating with "" turns the File into its path string.
        path = "" + Environment.getExternalStorageDirectory();
        sp = getPreferenceScreen().getSharedPreferences();
        sharedPreferenceStorage = new SharedPreferenceStorage(this);
        loc = sharedPreferenceStorage.getLocation();
        // getLocation defaults to "internal". "removable" switches to the SD path only while
        // SdCardUtility reports a card. Otherwise external storage is used.
        if (loc.equalsIgnoreCase("removable") && SdCardUtility.isSdExist()) {
            path = SdCardUtility.getSdPath();
        }

        editText_backup_path = (EditTextPreference) findPreference(KEY_BACKUP_PATH);
        // Disabled so the folder name cannot be edited here. The change listener below also
        // returns false, so any change request would still be rejected.
        editText_backup_path.setEnabled(false);
        // With external storage at /storage/emulated/0 and no stored name, this reads
        // "/storage/emulated/0/AppsBackup".
        editText_backup_path.setSummary(path + "/" + sp.getString(KEY_BACKUP_PATH, "AppsBackup"));

        editText_backup_path.setDefaultValue("AppsBackup");

        preference_switch_storage = findPreference(KEY_SWICH_STORAGE);
        // Any value other than "internal" is reported as Sd Card, even when no card is present and
        // path fell back to external storage.
        if (loc.equalsIgnoreCase("internal"))
            preference_switch_storage.setSummary("Current : Internal Storage");
        else
            preference_switch_storage.setSummary("Current : Sd Card");
        preference_switch_storage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingActivity.this, BackupStorageActivity.class);
                intent.putExtra("key", "settings");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                return false;
            }
        });


        editText_backup_path.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return false;
            }
        });

        preference_google_drive = findPreference(KEY_GOOGLE_DRIVE);
        // Once Drive is logged in, the entry shows the account and is disabled, so its click
        // listener cannot fire.
        if (sessionDrive.isDriveLogged()) {
            preference_google_drive.setSummary(sessionDrive.getAccount());
            preference_google_drive.setTitle("Google Drive Account");
            preference_google_drive.setEnabled(false);


        }
        preference_google_drive.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingActivity.this, AddDriveActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                return false;
            }
        });
        preference_check_update = findPreference(KEY_AUTO_UPDATE);
        preference_check_update.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Starts a new update check from the AppUpdater library on each tap.
                new AppUpdater(SettingActivity.this).start();
                return false;
            }
        });


        // Fires for any preference change, not just the folder name. It creates the backup folder
        // if it is missing and refreshes the summary, which here ends with a separator. The field
        // keeps the listener alive, as preferences hold it only weakly.
        sp.registerOnSharedPreferenceChangeListener(preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                try {
                    // The mkdirs result is not checked. A failure only leaves the folder missing,
                    // and the summary is still updated.
                    File file = new File(path + "/" + sp.getString(KEY_BACKUP_PATH, "AppsBackup") + File.separator);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    editText_backup_path.setSummary(path + "/" + sp.getString(KEY_BACKUP_PATH, "AppsBackup") + File.separator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Screen layouts of size large or above count as tablets. onIsMultiPane uses this to decide on
     * the two-pane layout.
     */
    private static boolean isLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Builds the document URI for the tree's root, then asks the provider to create a child
     * directory named name. rootUri must be a tree URI this app holds access to. A null result
     * shows a toast, and any exception, such as a non-tree URI, is logged. Either way the method
     * returns null.
     */
    Uri createDirectory(Uri rootUri, String name) {
        Uri newFolderUri = null;
        try {
            ContentResolver resolver = getContentResolver();
            Uri bb = DocumentsContract.buildDocumentUriUsingTree(rootUri, DocumentsContract.getTreeDocumentId(rootUri));
            newFolderUri = DocumentsContract.createDocument(resolver, bb, DocumentsContract.Document.MIME_TYPE_DIR, name);
            if (newFolderUri != null) {
                Log.i("tag", String.format("Created directory : %s, Document Uri : %s, Created directory Uri : %s", name, bb, newFolderUri));
            } else {
                Log.w("tag", String.format("Failed to create a directory : %s, Uri %s", name, bb));
                Toast.makeText(this, String.format("Failed to created a directory [%s] : ", name), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return newFolderUri;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Settings");


        }

    }

    @Override
    public void onBackPressed() {
        // Back always starts MainActivity and finishes this screen, rather than returning to
        // whatever came before. The home arrow also goes through here.
        startActivity(new Intent(SettingActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onIsMultiPane() {
        return isLargeTablet(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The location is read again on resume because BackupStorageActivity can change it.
        loc = sharedPreferenceStorage.getLocation();
        // External storage unless the card is chosen and mounted, as in onCreate.
        path = "" + Environment.getExternalStorageDirectory();
        // The internal branch always uses external storage. The other branch uses the SD path only
        // when the card check passes, and keeps the default root otherwise.
        if (loc.equalsIgnoreCase("internal")) {
            preference_switch_storage.setSummary("Current : Internal Storage");
            editText_backup_path.setSummary(path + "/" + sp.getString(KEY_BACKUP_PATH, "AppsBackup"));

        } else {
            if (loc.equalsIgnoreCase("removable") && SdCardUtility.isSdExist()) {
                path = SdCardUtility.getSdPath();
            }
            preference_switch_storage.setSummary("Current : Sd Card");
            editText_backup_path.setSummary(path + "/" + sp.getString(KEY_BACKUP_PATH, "AppsBackup"));

        }
    }
}
