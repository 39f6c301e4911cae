package com.altenia.abappsBackup;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.altenia.abappsBackup.fragment.BackupSystemFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Home screen: the system apps list, with Refresh, Scan APK and Settings in the options menu.
 */
public class MainActivity extends AppCompatActivity {
    // True while BackupSystemFragment loads the app list.
    public static boolean FlagBackSysrunning = false;

    private BackupSystemFragment backupSystemFragment;

    /**
     * The device's Android release as a number, such as 4.4 or 15.
     */
    public static float getAPIVerison() {
        Matcher m = Pattern.compile("^\\d+(\\.\\d+)?").matcher(Build.VERSION.RELEASE);
        return m.find() ? Float.parseFloat(m.group()) : 0f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (savedInstanceState == null) {
            backupSystemFragment = new BackupSystemFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, backupSystemFragment).commit();
        } else {
            backupSystemFragment = (BackupSystemFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            backupSystemFragment.refresh(true);
            return true;
        } else if (id == R.id.action_scan) {
            startActivity(new Intent(this, ScanApkActivity.class));
            return true;
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
