package com.altenia.abappsBackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppsReceiverTest {
    private Application app;
    private File installedApk;
    private AppsReceverActivity screen;

    @Before
    public void setUp() throws Exception {
        TestApps.setUp();
        app = RuntimeEnvironment.getApplication();
        installedApk = new File(TestApps.install("com.test.newapp", "NewApp", "1.0", false).applicationInfo.publicSourceDir);
    }

    private void setAutoBackup(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingActivity.KEY_AUTO_BACKUP, on).commit();
    }

    /** Announces the installed package as the system does and opens the screen the receiver starts. */
    private void announceInstall(String pkg) {
        // Robolectric registers the manifest's receiver without its data scheme, so it is called directly.
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)) {
                registered.broadcastReceiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
            }
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(pkg, started.getStringExtra("pack"));
        screen = Robolectric.buildActivity(AppsReceverActivity.class, started).setup().get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void autoBackupCopiesApkAndShowsApp() {
        announceInstall("com.test.newapp");
        assertArrayEquals(new String[]{"NewApp_1.0.apk"}, TestApps.list(TestApps.backupDir()));
        assertEquals(installedApk.length(), new File(TestApps.backupDir(), "NewApp_1.0.apk").length());
        assertEquals("NewApp", text(R.id.TitleName));
        assertEquals("Version : 1.0", text(R.id.version));
        assertEquals(Formatter.formatFileSize(app, installedApk.length()), text(R.id.size));
        assertEquals("Backup Successful.", text(R.id.success));
        assertEquals(View.GONE, screen.findViewById(R.id.LLBackup).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llAd).getVisibility());
    }

    @Test
    public void withoutAutoBackupTheBackupControlCopies() {
        setAutoBackup(false);
        announceInstall("com.test.newapp");
        assertArrayEquals(new String[0], TestApps.list(TestApps.backupDir()));
        screen.findViewById(R.id.LLBackup).performClick();
        TestApps.runBackground();
        assertArrayEquals(new String[]{"NewApp_1.0.apk"}, TestApps.list(TestApps.backupDir()));
        assertEquals("Backup Successful.", text(R.id.success));
        assertEquals("Backup Successful... Location : " + TestApps.backupDir() + "/", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overrideRemovesTheOlderBackupOfThatPackageFirst() throws Exception {
        setAutoBackup(false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingActivity.KEY_OVERRIDE, true).commit();
        File older = TestApps.makeApk(TestApps.backupDir(), "NewApp_1.0.apk", "com.test.newapp", "NewApp", "0.9");
        Files.write(older.toPath(), new byte[50000], java.nio.file.StandardOpenOption.APPEND);
        TestApps.makeApk(TestApps.backupDir(), "Other_1.0.apk", "com.test.other", "Other", "1.0");
        announceInstall("com.test.newapp");
        screen.findViewById(R.id.LLBackup).performClick();
        TestApps.runBackground();
        assertArrayEquals(new String[]{"NewApp_1.0.apk", "Other_1.0.apk"}, TestApps.list(TestApps.backupDir()));
        assertEquals(installedApk.length(), new File(TestApps.backupDir(), "NewApp_1.0.apk").length());
    }

    @Test
    public void openStartsTheAppsLauncherActivity() {
        ComponentName launcher = new ComponentName("com.test.newapp", "com.test.newapp.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        announceInstall("com.test.newapp");
        screen.findViewById(R.id.LLOpen).performClick();
        assertEquals(launcher, shadowOf(screen).getNextStartedActivity().getComponent());
    }

    @Test
    public void missingPackageReportsIconError() {
        setAutoBackup(false);
        announceInstall("com.test.missing");
        assertEquals("error in getting icon", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.LLOpen).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.LLBackup).performClick();
        TestApps.runBackground();
        assertEquals("App backup failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyThatFailsIsReportedAsFailed() {
        setAutoBackup(false);
        announceInstall("com.test.newapp");
        installedApk.delete();
        screen.findViewById(R.id.LLBackup).performClick();
        TestApps.runBackground();
        assertEquals("App backup failed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.LLBackup).getVisibility());
    }
}
