/*
 * Covers the settings screen and the flows it opens: the folder summary and checkboxes, switching
 * backup storage between internal storage and a simulated SD card through a document-tree pick,
 * backing up system apps to that card, storing a Drive account, and the update check. openSettings
 * goes through MainActivity's menu, so SettingActivity gets the intent the app really sends. It
 * keeps the ActivityController in settings so tests can pause and resume the screen. click() calls
 * a preference's click listener and returns the activity it started. The card is the folder
 * TestApps.CARD, served by a documents provider at TestApps.TREE.
 */
package com.altenia.abappsBackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.android.externalstorage.DirectoryDocumentsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final Uri TREE = TestApps.TREE;
    private Application app;
    /**
     * Kept as a controller rather than an activity, so pause().resume() can rerun resume and
     * refresh summaries after other screens change stored preferences.
     */
    private ActivityController<SettingActivity> settings;
    private final File card = TestApps.CARD;

    @Before
    public void setUp() throws Exception {
        TestApps.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens settings from MainActivity's Settings entry. */
    private SettingActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApps.runBackground();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return settings.get();
    }

    private Intent click(String key) {
        Preference preference = settings.get().findPreference(key);
        // The listener is called directly, not through a view click, so a preference without a
        // listener would throw NullPointerException here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(settings.get()).getNextStartedActivity();
    }

    private String summary(String key) {
        return String.valueOf(settings.get().findPreference(key).getSummary());
    }

    @Test
    public void folderSummarySwitchesAndBack() {
        SettingActivity screen = openSettings();
        assertEquals(TestApps.backupDir().getPath(), summary(SettingActivity.KEY_BACKUP_PATH));
        ((CheckBoxPreference) screen.findPreference(SettingActivity.KEY_OVERRIDE)).setChecked(true);
        ((CheckBoxPreference) screen.findPreference(SettingActivity.KEY_AUTO_BACKUP)).setChecked(false);
        // Both checkbox changes are read back from the default shared preferences under the same
        // keys, which shows that setChecked stores them.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SettingActivity.KEY_OVERRIDE, false));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SettingActivity.KEY_AUTO_BACKUP, true));
        screen.onBackPressed();
        // Back starts MainActivity again and finishes the settings screen.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private BackupStorageActivity openStorageChoice() {
        Intent intent = click(SettingActivity.KEY_SWICH_STORAGE);
        // The "key" extra set to "settings" tells BackupStorageActivity that settings opened it.
        assertEquals("settings", intent.getStringExtra("key"));
        return Robolectric.buildActivity(BackupStorageActivity.class, intent).setup().get();
    }

    @Test
    public void storageSwitchesToCardAndBack() {
        TestApps.insertCard();
        openSettings();
        BackupStorageActivity choice = openStorageChoice();
        choice.findViewById(R.id.btnSdCard).performClick();
        // Choosing the card asks for a document tree. The result is fed back with TREE as its
        // data, as a picker would return it.
        Intent pick = shadowOf(choice).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        shadowOf(choice).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TREE));
        assertTrue(choice.isFinishing());
        // The granted tree is stored as its string form in SharedPreferenceUri.
        assertEquals(TREE.toString(), new SharedPreferenceUri(app).getUri());
        settings.pause().resume();
        // Only after a resume does the screen show the card as current and the backup path as the
        // card folder plus "/AppsBackup".
        assertEquals("Current : Sd Card", summary(SettingActivity.KEY_SWICH_STORAGE));
        assertEquals(card.getPath() + "/AppsBackup", summary(SettingActivity.KEY_BACKUP_PATH));
        TestApps.delete(card); // taken out while settings is in the background
        settings.pause().resume();
        // With the card folder gone, the next resume shows the internal backup folder again.
        assertEquals(TestApps.backupDir().getPath(), summary(SettingActivity.KEY_BACKUP_PATH));

        choice = openStorageChoice();
        // Choosing internal storage finishes the choice at once, with no picker.
        choice.findViewById(R.id.btnInternal).performClick();
        assertTrue(choice.isFinishing());
        settings.pause().resume();
        assertEquals("Current : Internal Storage", summary(SettingActivity.KEY_SWICH_STORAGE));
        assertEquals(TestApps.backupDir().getPath(), summary(SettingActivity.KEY_BACKUP_PATH));
    }

    @Test
    public void withoutCardTheChoiceStaysInternal() {
        // Without insertCard the storage root holds no card, so choosing the card only shows a
        // toast and the location stays "internal".
        openSettings();
        BackupStorageActivity choice = openStorageChoice();
        choice.findViewById(R.id.btnSdCard).performClick();
        assertEquals("No Sd Card found", ShadowToast.getTextOfLatestToast());
        assertEquals("internal", new SharedPreferenceStorage(app).getLocation());
    }

    /** Chooses the card with the given tree, checks every system app and presses Backup. */
    private MainActivity backUpAllToCard(Uri tree) throws Exception {
        // Storage is set to "removable" and the tree is stored directly, skipping the picker used
        // in storageSwitchesToCardAndBack.
        new SharedPreferenceStorage(app).change("removable");
        new SharedPreferenceUri(app).createUriDIR(tree.toString(), null, null, null, null);
        TestApps.install("com.test.zeta", "zeta", "1.0", true);
        TestApps.install("com.test.alpha", "Alpha", "2.0", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first drain lets the list load so select-all has rows to check; the second lets the
        // backup itself run.
        TestApps.runBackground();
        ((CheckBox) main.findViewById(R.id.selectAll)).performClick();
        main.findViewById(R.id.btn).performClick();
        TestApps.runBackground();
        return main;
    }

    @Test
    public void backupsLandOnTheCard() throws Exception {
        TestApps.insertCard();
        File cardBackups = new File(card, "AppsBackup");
        MainActivity main = backUpAllToCard(TREE);
        // Backup files are named label_version.apk, so the two system apps give Alpha_2.0.apk and
        // zeta_1.0.apk.
        assertArrayEquals(new String[]{"Alpha_2.0.apk", "zeta_1.0.apk"}, TestApps.list(cardBackups));
        // The done screen receives the backup folder path with a trailing slash.
        assertEquals(cardBackups.getPath() + "/", shadowOf(main).getNextStartedActivity().getStringExtra("path"));

        // NewApp_0.9.apk is an older card backup of com.test.newapp. With override on, backing up
        // version 1.0 removes it, so it is missing from the final listing.
        TestApps.makeApk(cardBackups, "NewApp_0.9.apk", "com.test.newapp", "NewApp", "0.9");
        // Installed as a user app. Its APK size is compared later to show that the card copy is
        // this file.
        File apk = new File(TestApps.install("com.test.newapp", "NewApp", "1.0", false).applicationInfo.publicSourceDir);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingActivity.KEY_AUTO_BACKUP, false)
                .putBoolean(SettingActivity.KEY_OVERRIDE, true).commit();
        // The "pack" extra names the package whose backup the LLBackup click triggers.
        Intent intent = new Intent(app, AppsReceverActivity.class).putExtra("pack", "com.test.newapp");
        AppsReceverActivity screen = Robolectric.buildActivity(AppsReceverActivity.class, intent).setup().get();
        screen.findViewById(R.id.LLBackup).performClick();
        TestApps.runBackground();
        assertArrayEquals(new String[]{"Alpha_2.0.apk", "NewApp_1.0.apk", "zeta_1.0.apk"}, TestApps.list(cardBackups));
        assertEquals(apk.length(), new File(cardBackups, "NewApp_1.0.apk").length());
    }

    @Test
    public void badTreeUriFailsTheCardBackup() throws Exception {
        TestApps.insertCard();
        // The tree's document id is "missing", not the provider's root. The backup must fail with
        // a toast and leave no AppsBackup folder on the card.
        backUpAllToCard(Uri.parse("content://" + DirectoryDocumentsProvider.AUTHORITY + "/tree/missing"));
        assertEquals("App backup failed", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(card, "AppsBackup").exists());
    }

    @Test
    public void driveAccountIsStoredAndShownCancelStoresNothing() {
        openSettings();
        Intent intent = click(SettingActivity.KEY_GOOGLE_DRIVE);
        AddDriveActivity drive = Robolectric.buildActivity(AddDriveActivity.class, intent).setup().get();
        Intent picker = shadowOf(drive).getNextStartedActivityForResult().intent;
        // A cancelled pick returns no data; the screen must finish and store no account.
        shadowOf(drive).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(drive.isFinishing());
        assertFalse(new SessionDrive(app).isDriveLogged());

        // A fresh AddDriveActivity is built from the same intent for the second attempt.
        drive = Robolectric.buildActivity(AddDriveActivity.class, intent).setup().get();
        picker = shadowOf(drive).getNextStartedActivityForResult().intent;
        shadowOf(drive).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@gmail.com"));
        assertEquals("user@gmail.com", new SessionDrive(app).getAccount());
        // Settings is rebuilt from the intent AddDriveActivity started after a successful pick. It
        // must show the stored account and disable the Drive entry.
        settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(drive).getNextStartedActivity()).setup();
        assertEquals("user@gmail.com", summary(SettingActivity.KEY_GOOGLE_DRIVE));
        assertFalse(settings.get().findPreference(SettingActivity.KEY_GOOGLE_DRIVE).isEnabled());
    }

    @Test
    public void checkForUpdateTellsInstalledVersion() {
        openSettings();
        click(SettingActivity.KEY_AUTO_UPDATE);
        assertEquals("Installed version : 1.0\nNo update information is available.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
