/*
 * Exercises the system apps list in MainActivity. setUp installs two system apps and one user app,
 * puts an older Alpha_1.0.apk backup in the internal backup folder, opens MainActivity and drains
 * its background loading. Tests drive backup and uninstall through row checkboxes with the menu
 * bar, select-all, the per-row dialog and the list's action mode. They check the files in the
 * backup folder and the intents MainActivity starts. assertBackupDone takes the done-screen intent
 * off the queue, so later assertStarted calls see the intents that follow it.
 */
package com.altenia.abappsBackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.altenia.abappsBackup.adapter.BackupListSystemAdapter;
import com.altenia.abappsBackup.fragment.BackupSystemFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SystemAppsTest {
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestApps.setUp();
        TestApps.install("com.test.zeta", "zeta", "1.0", true);
        TestApps.install("com.test.alpha", "Alpha", "2.0", true);
        // The user app must not appear in the system list.
        TestApps.install("com.test.user", "User", "1.0", false);
        // This older backup gives Alpha its backup mark and is the file that override mode
        // removes.
        TestApps.makeApk(TestApps.backupDir(), "Alpha_1.0.apk", "com.test.alpha", "Alpha", "1.0");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApps.runBackground();
        list = main.findViewById(R.id.listView);
    }


    private BackupListSystemAdapter adapter() {
        return (BackupListSystemAdapter) list.getAdapter();
    }

    private View row(int position) {
        // Rows are built straight from the adapter with no recycled view.
        return adapter().getView(position, null, list);
    }

    @Test
    public void listsSystemAppsSortedWithTotalsAndBackupMark() {
        // Only the two system apps are listed, in label order: Alpha, then zeta.
        assertEquals(2, adapter().getCount());
        assertEquals("Alpha", adapter().getItem(0).getApp_name());
        assertEquals("zeta", adapter().getItem(1).getApp_name());
        assertEquals("Items : 2", ((TextView) main.findViewById(R.id.textViewQuanti)).getText().toString());
        // "Occupied" is the sum of the listed apps' installed APK sizes, formatted by
        // Formatter.formatShortFileSize.
        long size = adapter().getItem(0).getFile().length() + adapter().getItem(1).getFile().length();
        assertEquals("Occupied : " + android.text.format.Formatter.formatShortFileSize(main, size),
                ((TextView) main.findViewById(R.id.textViewSize)).getText().toString());
        // Alpha has its mark even though the installed version is 2.0 and the backup is 1.0; zeta
        // has no backup file.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.backupMark).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.backupMark).getVisibility());
    }

    private BackupSystemFragment fragment() {
        // The system apps fragment is the one held in R.id.container.
        return (BackupSystemFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void assertStarted(String action, String data) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    private void assertBackupDone() {
        // Takes one started intent off the queue: the done screen with the backup folder path and
        // a trailing slash.
        Intent done = shadowOf(main).getNextStartedActivity();
        assertEquals(AnimationActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(TestApps.backupDir().getPath() + "/", done.getStringExtra("path"));
    }

    @Test
    public void checkedAppsAreBackedUpAndUninstalled() {
        View menuBar = main.findViewById(R.id.llMenuBar);
        row(0).findViewById(R.id.checkBox).performClick();
        row(1).findViewById(R.id.checkBox).performClick();
        // Checking rows shows the menu bar; unchecking both at the end hides it again.
        assertEquals(View.VISIBLE, menuBar.getVisibility());

        main.findViewById(R.id.btn).performClick();
        TestApps.runBackground();
        // Without override, Alpha_2.0.apk is added beside the older Alpha_1.0.apk. The zeta copy
        // has the installed APK's size.
        assertArrayEquals(new String[]{"Alpha_1.0.apk", "Alpha_2.0.apk", "zeta_1.0.apk"}, TestApps.list(TestApps.backupDir()));
        assertEquals(adapter().getItem(1).getFile().length(), new File(TestApps.backupDir(), "zeta_1.0.apk").length());
        assertBackupDone();

        // Uninstall starts one delete intent for each checked app.
        main.findViewById(R.id.btnUnInstall).performClick();
        assertStarted(Intent.ACTION_DELETE, "package:com.test.zeta"); // the latest first
        assertStarted(Intent.ACTION_DELETE, "package:com.test.alpha");

        row(0).findViewById(R.id.checkBox).performClick();
        row(1).findViewById(R.id.checkBox).performClick();
        assertEquals(View.GONE, menuBar.getVisibility());
    }

    @Test
    public void uncheckingOneRowUnchecksSelectAllOnly() {
        CheckBox selectAll = main.findViewById(R.id.selectAll);
        selectAll.performClick();
        assertEquals(2, adapter().getSelectedCheckBox().size());
        // Unchecking a row clears select-all but leaves the other row selected.
        row(0).findViewById(R.id.checkBox).performClick();
        assertFalse(selectAll.isChecked());
        assertEquals("zeta", adapter().getSelectedCheckBox().get(0).getApp_name());
        assertEquals(1, adapter().getSelectedCheckBox().size());
        // Select-all is turned on and then off, which clears every selection and hides the menu
        // bar.
        selectAll.performClick();
        selectAll.performClick();
        assertEquals(0, adapter().getSelectedCheckBox().size());
        assertEquals(View.GONE, main.findViewById(R.id.llMenuBar).getVisibility());
    }

    private void chooseInRowDialog(int row, int option) {
        // The row dialog's options are 0 back up, 1 uninstall and 2 app details in system
        // settings.
        list.performItemClick(null, row, row);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        options.performItemClick(null, option, option);
    }

    @Test
    public void rowDialogBacksUpUninstallsAndShowsDetails() {
        chooseInRowDialog(1, 0);
        TestApps.runBackground();
        // Only zeta is backed up; Alpha_1.0.apk is the file made in setUp.
        assertArrayEquals(new String[]{"Alpha_1.0.apk", "zeta_1.0.apk"}, TestApps.list(TestApps.backupDir()));
        assertBackupDone();
        chooseInRowDialog(1, 1);
        assertStarted(Intent.ACTION_DELETE, "package:com.test.zeta");
        chooseInRowDialog(0, 2);
        assertStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:com.test.alpha");
    }

    @Test
    public void actionModeSelectionIsBackedUpAndUninstalled() {
        list.setItemChecked(1, true);
        // The listener is read from the fragment's private multiChoiceModeListener field and
        // called directly with the fragment's current action mode, using menu items built in the
        // test.
        AbsListView.MultiChoiceModeListener listener = ReflectionHelpers.getField(fragment(), "multiChoiceModeListener");
        ActionMode mode = fragment().getActionMode();
        listener.onActionItemClicked(mode, new RoboMenuItem(R.id.action_backup));
        TestApps.runBackground();
        assertArrayEquals(new String[]{"Alpha_1.0.apk", "zeta_1.0.apk"}, TestApps.list(TestApps.backupDir()));
        assertBackupDone();
        // Check all selects both rows, so uninstall then starts two delete intents.
        listener.onActionItemClicked(mode, new RoboMenuItem(R.id.action_check_all));
        listener.onActionItemClicked(mode, new RoboMenuItem(R.id.action_uninstall));
        assertStarted(Intent.ACTION_DELETE, "package:com.test.zeta"); // the latest first
        assertStarted(Intent.ACTION_DELETE, "package:com.test.alpha");
    }

    @Test
    public void overrideRemovesOnlyTheOlderBackupOfThatPackage() throws Exception {
        // Other_1.0.apk belongs to another package and must survive; only Alpha's older backup is
        // replaced by Alpha_2.0.apk.
        TestApps.makeApk(TestApps.backupDir(), "Other_1.0.apk", "com.test.other", "Other", "1.0");
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(SettingActivity.KEY_OVERRIDE, true).commit();
        chooseInRowDialog(0, 0);
        TestApps.runBackground();
        assertArrayEquals(new String[]{"Alpha_2.0.apk", "Other_1.0.apk"}, TestApps.list(TestApps.backupDir()));
    }

    @Test
    public void cardOverrideRemovesTheOlderCardBackupOnly() throws Exception {
        TestApps.insertCard();
        File cardBackups = new File(TestApps.CARD, "AppsBackup");
        TestApps.makeApk(cardBackups, "Alpha_1.5.apk", "com.test.alpha", "Alpha", "1.5");
        new SharedPreferenceStorage(main).change("removable");
        new SharedPreferenceUri(main).createUriDIR(TestApps.TREE.toString(), null, null, null, null);
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(SettingActivity.KEY_OVERRIDE, true).commit();
        chooseInRowDialog(0, 0);
        TestApps.runBackground();
        // On the card, Alpha_1.5.apk is replaced by Alpha_2.0.apk, while the internal
        // Alpha_1.0.apk is untouched. Override acts only on the chosen storage.
        assertArrayEquals(new String[]{"Alpha_2.0.apk"}, TestApps.list(cardBackups));
        assertArrayEquals(new String[]{"Alpha_1.0.apk"}, TestApps.list(TestApps.backupDir()));
    }

    @Test
    public void emptySelectionOrUnreadableApkFailsBackup() {
        // With nothing checked, the backup button reports failure and starts no done screen.
        main.findViewById(R.id.btn).performClick();
        TestApps.runBackground();
        assertEquals("App backup failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Deleting zeta's installed APK makes its copy fail. The toast is reset so the second
        // check cannot pass on the first toast.
        adapter().getItem(1).getFile().delete();
        ShadowToast.reset();
        chooseInRowDialog(1, 0);
        TestApps.runBackground();
        assertEquals("App backup failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void refreshFromMenuReloadsTheList() throws Exception {
        // beta is installed after the first load, so it appears only after the refresh, at index 1
        // between Alpha and zeta.
        TestApps.install("com.test.beta", "beta", "1.0", true);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        TestApps.runBackground();
        assertEquals(3, adapter().getCount());
        assertEquals("Items : 3", ((TextView) main.findViewById(R.id.textViewQuanti)).getText().toString());
        assertEquals("beta", adapter().getItem(1).getApp_name());
        assertNotNull(TestApps.withText(main.getWindow().getDecorView(), "Refresh finished"));
    }
}
