/*
 * Lists the device's apps that carry the system flag and lets the user copy their APK files into a
 * backup folder, uninstall them, or open their settings page. Each resume calls refresh, which
 * starts AppListLoaderTask. That task scans installed packages off the main thread, then in a
 * single progress callback sorts them, builds a BackupListSystemAdapter and switches the list into
 * modal multi-choice. Selections reach FileSaveTask or uninstallApp from three places: the
 * checkbox bar, the contextual action mode and the per-row option dialog. FileSaveTask picks
 * internal storage or the SD card from the stored location, and on success opens AnimationActivity
 * with the backup folder path. The tasks and listeners share the adapter, the size and count
 * totals, and the taskRunning flag that refresh checks before starting a load.
 */
package com.altenia.abappsBackup.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.altenia.abappsBackup.AnimationActivity;
import com.altenia.abappsBackup.FileUtil;
import com.altenia.abappsBackup.MainActivity;
import com.altenia.abappsBackup.R;
import com.altenia.abappsBackup.SettingActivity;
import com.altenia.abappsBackup.SharedPreferenceStorage;
import com.altenia.abappsBackup.SharedPreferenceUri;
import com.altenia.abappsBackup.adapter.BackupListSystemAdapter;
import com.altenia.abappsBackup.data.Constant;
import com.altenia.abappsBackup.data.Utils;
import com.altenia.abappsBackup.model.BackupModel;
import com.altenia.abappsBackup.sdCard.SdCardUtility;
import com.altenia.abappsBackup.util.CleanUtil;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BackupSystemFragment extends Fragment {

    private SharedPreferences prefs;
    private PackageManager pm;
    private ListView listView;
    private TextView textViewQ, textViewS;
    /**
     * Rebuilt by every successful load; the buttons, the action mode and the option dialog all
     * read their selections from it, so they act on whichever list was loaded last.
     */
    public BackupListSystemAdapter bAdapter;
    private View view;
    private ProgressBar progressBar;
    private ImageView btn;
    private ImageView btnUnInstall;
    private CheckBox checkBoxSelectAll;
    /**
     * Total bytes of the scanned system APKs, summed in the loader's background pass and shown as
     * the occupied size.
     */
    private long size = 0;
    /**
     * Number of system apps found by the last load, shown as the item count.
     */
    private int count = 0;
    /**
     * True only while call() unchecks the select-all box, so the checkbox listener does not clear
     * the adapter's selection during that programmatic change.
     */
    private boolean flagAdapter = false;
    private View llMenuBar;
    /**
     * Set when a load starts and cleared in the loader's progress callback; while it is true,
     * refresh shows a snackbar instead of starting a second load.
     */
    private boolean taskRunning = false;

    /**
     * Looks through the internal backup folder for a non-empty .apk whose archived package name
     * matches object_apk, ignoring case, and deletes the first match; the folder is created first
     * if it is missing. Returns true whether or not a match was found, and false only when an
     * exception is caught, which includes a null folder listing. On Lollipop and later the delete
     * goes through FileUtil with the stored tree Uri; earlier versions use File.delete.
     */
    public boolean deleteExistinApk(Context context, String object_apk) {
        try {
            File file = new File(Constant.BASE_PATH
                    + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.exists() && file.isDirectory()) {
                for (File ff : file.listFiles()) {
                    if (ff.length() > 0L && ff.getPath().endsWith(".apk")) {
                        String ApkFilePath = ff.getPath();
                        // Matching uses the package inside each APK, not the file name, so for
                        // example "Notes_1.0.apk" and "Notes_1.1.apk" of the same package both
                        // qualify.
                        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(ApkFilePath, PackageManager.GET_ACTIVITIES);
                        if (packageInfo != null) {
                            ApplicationInfo appInfo = packageInfo.applicationInfo;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && (appInfo.packageName.equalsIgnoreCase(object_apk))) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    FileUtil.deleteFile(ff,false,getActivity(),Uri.parse(sharedPreferenceUri.getUri()));
                                } else {
                                    ff.delete();
                                }
                                // Returns right after the first deletion, so if the folder holds
                                // several APKs of the package, only one is removed per call.
                                return true;
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same scan and return values as deleteExistinApk, but over the SD card's backup folder, and it
     * always deletes through FileUtil with the stored tree Uri.
     */
    public boolean deleteExistinApkApi21(Context context, String object_apk) {
        try {
            // The folder is the SD card path plus the configured backup folder name, created if
            // missing before the scan.
            File file = new File(SdCardUtility.getSdPath() + "/"
                    + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.exists() && file.isDirectory()) {
                for (File ff : file.listFiles()) {
                    if (ff.length() > 0L && ff.getPath().endsWith(".apk")) {
                        String ApkFilePath = ff.getPath();
                        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(ApkFilePath, PackageManager.GET_ACTIVITIES);
                        if (packageInfo != null) {
                            ApplicationInfo appInfo = packageInfo.applicationInfo;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && (appInfo.packageName.equalsIgnoreCase(object_apk))) {
                                FileUtil.deleteFile(ff, false, getActivity(), Uri.parse(sharedPreferenceUri.getUri()));
                                return true;
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private SharedPreferenceUri sharedPreferenceUri;
    private SharedPreferenceStorage sharedPreferenceStorage;

    /**
     * Inflates the layout, creates the preference helpers used by both tasks, and wires the
     * select-all box, buttons and row taps; the app list itself is loaded from onResume, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_backup, container, false);

        // prefs supplies the override flag and the backup folder name, sharedPreferenceUri holds
        // the tree Uri that FileUtil writes through, and sharedPreferenceStorage holds the chosen
        // location, which is compared with "internal".
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPreferenceUri = new SharedPreferenceUri(getActivity());
        sharedPreferenceStorage = new SharedPreferenceStorage(getActivity());

        listView = (ListView) view.findViewById(R.id.listView);
        textViewQ = (TextView) view.findViewById(R.id.textViewQuanti);
        textViewS = (TextView) view.findViewById(R.id.textViewSize);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        btn = (ImageView) view.findViewById(R.id.btn);
        btnUnInstall = (ImageView) view.findViewById(R.id.btnUnInstall);
        checkBoxSelectAll = (CheckBox) view.findViewById(R.id.selectAll);
        llMenuBar = view.findViewById(R.id.llMenuBar);

        // Checking the box selects every row in the adapter; unchecking clears them, unless
        // flagAdapter has been raised by call().
        checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked)
                        bAdapter.selectAllCheckBox();
                    else if (!flagAdapter)
                        bAdapter.resetSelectedCheckBox();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Something went wong.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnUnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons act on the adapter's checkbox selection (getSelectedCheckBox),
                // which is kept apart from the action mode's selection (getSelected).
                uninstallApp(bAdapter.getSelectedCheckBox());
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FileSaveTask(bAdapter.getSelectedCheckBox()).execute();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap opens the option dialog for that row.
                dialogAppOption(position);
            }
        });

        // Package manager read by the loader's background scan for package info, labels and icons.
        pm = getActivity().getApplicationContext().getPackageManager();

        return view;
    }

    /**
     * Unchecks select-all without clearing the adapter's selection: flagAdapter is raised around
     * setChecked(false), so the listener skips resetSelectedCheckBox, and is then lowered again.
     */
    public void call() {
        try {
            flagAdapter = true;
            checkBoxSelectAll.setChecked(false);
            flagAdapter = false;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Changes the menu bar only from GONE to VISIBLE or back; a bar that is INVISIBLE is left as
     * it is, and GONE also frees its layout space.
     */
    public void setVisibility(boolean isVisible) {
        try {
            if (isVisible) {
                if (llMenuBar.getVisibility() ==View.GONE) {
                    llMenuBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (llMenuBar.getVisibility() == View.VISIBLE) {
                    llMenuBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, for example after returning from an uninstall
        // screen, without the "Refresh finished" snackbar.
        refresh(false);
    }

    /**
     * flag only decides whether a "Refresh finished" snackbar follows the load; while a load is
     * running, the call is refused with a snackbar instead.
     */
    public void refresh(boolean flag) {
        if (taskRunning)
            Snackbar.make(view, "Task still running", Snackbar.LENGTH_SHORT).show();
        else
            new AppListLoaderTask(flag).execute();
    }

    //Multiselect action
    private boolean mode_checkall = false;
    /**
     * The most recently created action mode, exposed through getActionMode; it is not cleared when
     * the mode ends.
     */
    private ActionMode act_mode = null;
    /**
     * Drives the contextual bar of the modal multi-choice list set up by setMultipleChoice; the
     * backup and uninstall items act on the adapter's action-mode selection, which setSelected
     * builds row by row.
     */
    private AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            mode.setTitle(listView.getCheckedItemCount() + " selected");
            bAdapter.setSelected(position, checked); //update the selectedArray for the selected View
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_backup:
                    // Backup and uninstall here use the action mode's selection, while the bottom
                    // buttons use the checkbox selection.
                    new FileSaveTask(bAdapter.getSelected()).execute();
                    return true;
                case R.id.action_uninstall:
                    uninstallApp(bAdapter.getSelected());
                    return true;
                case R.id.action_check_all:
                    toogleCheckAll();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.backup_context_menu, menu);
            mode.setTitle(listView.getCheckedItemCount() + " conversation selected");
            act_mode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is fully built in onCreateActionMode and needs no
            // update before it is shown.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // When the mode ends, every row's checked state is set to mode_checkall and the
            // adapter's action-mode selection is cleared.
            for (int i = 0; i < bAdapter.getCount(); i++)
                listView.setItemChecked(i, mode_checkall);
            bAdapter.resetSelected();
        }
    };

    /**
     * Copies the APK of each given app in list order, behind a non-cancelable horizontal progress
     * dialog, and stops at the first failed copy; a non-null result opens the backup animation, a
     * null one shows a failure toast.
     */
    private class FileSaveTask extends AsyncTask<Void, Integer, File> {
        private ProgressDialog progress;
        private List<BackupModel> selected_app;

        public FileSaveTask(List<BackupModel> selected_app) {
            this.selected_app = selected_app;
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(getActivity());
            progress.setMessage("App Backup");
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The maximum is the number of apps; after the app at index j is copied, the bar is
            // set to j.
            progress.setMax(selected_app.size());
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected File doInBackground(Void... units) {
            File file = null;
            // Each app takes one of three copy routes: internal storage when the stored location
            // is "internal" or the device is older than Lollipop; the SD card through FileUtil
            // when another location is chosen and a card exists; and internal storage again when
            // no card is found.
            for (int j = 0; selected_app.size() > j; j++) {

                // For example, app name "Notes" with version "1.0" gives "Notes_1.0.apk"; two apps
                // with the same name and version map to the same file name.
                String fileName = selected_app.get(j).getApp_name() + "_" + selected_app.get(j).getVersion_name() + ".apk";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if (sharedPreferenceStorage.getLocation().equalsIgnoreCase("internal")) {

                        // With the override setting on, an older backup of the same package is
                        // removed before copying, matched by package rather than by file name.
                        if (prefs.getBoolean(SettingActivity.KEY_OVERRIDE, false)) {
                            deleteExistinApk(getActivity(), selected_app.get(j).getPackgae_name());
                        }

                        String name = selected_app.get(j).getApp_name() + "_" + selected_app.get(j).getVersion_name() + ".apk";

                        file = new File(Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // createNewFile leaves an existing file in place and the FileOutputStream
                        // then truncates it, so a backup with the same name and version is
                        // overwritten.
                        final File destination = new File(file.getPath() + "/" + name);
                        try {
                            destination.createNewFile();
                            // Streams the APK in 1 KB chunks. A failed copy returns null, which
                            // onPostExecute reports as a failed backup.
                            InputStream in = new FileInputStream(selected_app.get(j).getFile());
                            OutputStream out = new FileOutputStream(destination);

                            // Transfer bytes from in to out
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
                        this.publishProgress(j);

                    } else if (SdCardUtility.isSdExist()) {
                        if (prefs.getBoolean(SettingActivity.KEY_OVERRIDE, false)) {
                            deleteExistinApkApi21(getActivity(), selected_app.get(j).getPackgae_name());
                        }
                        File tempFile = selected_app.get(j).getFile();

                        // Copies onto the SD card through the stored tree Uri, then goes on with the
                        // next app. A false result returns null, which onPostExecute reports as a
                        // failed backup.
                        if (FileUtil.copyFile(selected_app.get(j).getFile().getPath(), fileName, Uri.parse(sharedPreferenceUri.getUri()),
                                getActivity())) {
                            //file operation successful
                            file = tempFile;
                            this.publishProgress(j);
                        } else {
                            //failed!
                            return null;
                        }

                    } else {
                        // Same deletion and stream copy as the internal branch, used when another
                        // location is stored but no SD card is found.
                        if (prefs.getBoolean(SettingActivity.KEY_OVERRIDE, false)) {
                            deleteExistinApk(getActivity(), selected_app.get(j).getPackgae_name());
                        }

                        String name = selected_app.get(j).getApp_name() + "_" + selected_app.get(j).getVersion_name() + ".apk";

                        file = new File(Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        final File destination = new File(file.getPath() + "/" + name);
                        try {
                            destination.createNewFile();
                            InputStream in = new FileInputStream(selected_app.get(j).getFile());
                            OutputStream out = new FileOutputStream(destination);

                            // Transfer bytes from in to out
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
                        this.publishProgress(j);
                    }
                } else {

                    // Devices older than Lollipop always back up to internal storage, with the
                    // same override and copy steps.
                    if (prefs.getBoolean(SettingActivity.KEY_OVERRIDE, false)) {
                        deleteExistinApk(getActivity(), selected_app.get(j).getPackgae_name());
                    }

                    String name = selected_app.get(j).getApp_name() + "_" + selected_app.get(j).getVersion_name() + ".apk";

                    file = new File(Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    final File destination = new File(file.getPath() + "/" + name);
                    try {
                        destination.createNewFile();
                        InputStream in = new FileInputStream(selected_app.get(j).getFile());
                        OutputStream out = new FileOutputStream(destination);

                        // Transfer bytes from in to out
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
                    this.publishProgress(j);
                }
            }
            // Holds the backup directory of the last copy-branch item (for a card copy, its source
            // APK), not a copied file. An empty selection leaves it null, and onPostExecute then
            // shows the failure toast.
            return file;
        }

        @Override
        protected void onProgressUpdate(Integer... progres) {
            // Moves the bar to the index published after each copied app.
            progress.setProgress(progres[0]);
        }

        /**
         * Recomputes the folder shown to the user from the stored location and whether an SD card
         * exists, not from the returned File, and passes it to AnimationActivity as the "path"
         * extra.
         */
        @Override
        protected void onPostExecute(File result) {
            try {
                if (progress != null) {
                    progress.dismiss();
                }

                if (result != null) {

                    String strpath;

                    if (sharedPreferenceStorage.getLocation().equalsIgnoreCase("internal")) {
                        strpath = Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator;
                    } else if (SdCardUtility.isSdExist()) {
                        strpath = SdCardUtility.getSdPath() + "/" + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator;
                    } else
                        strpath = Constant.BASE_PATH + prefs.getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup") + File.separator;

                    Intent intent = new Intent(getActivity(), AnimationActivity.class);
                    intent.putExtra("path", strpath);
                    startActivity(intent);


                } else
                    Toast.makeText(getActivity(), "App backup failed", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flips mode_checkall, applies it to every row's checked state, and then either selects every
     * adapter item or clears the action-mode selection to match.
     */
    private void toogleCheckAll() {
        mode_checkall = !mode_checkall;
        for (int i = 0; i < bAdapter.getCount(); i++)
            listView.setItemChecked(i, mode_checkall);

        if (mode_checkall)
            bAdapter.selectAll();
        else
            bAdapter.resetSelected();
    }

    /**
     * After this, a long press on a row starts the contextual action mode handled by
     * multiChoiceModeListener; it is called after each successful load, once the new adapter is
     * set.
     */
    private void setMultipleChoice() {
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(multiChoiceModeListener);
    }

    /**
     * Returns the last created action mode, or null if none has been started yet.
     */
    public ActionMode getActionMode() {
        return act_mode;
    }

    /**
     * Collects each installed package whose application flags include FLAG_SYSTEM on a background
     * thread; all UI work happens in onProgressUpdate, which is published once at the end of
     * doInBackground, and there is no onPostExecute override.
     */
    private class AppListLoaderTask extends AsyncTask<String, String, String> {
        private String status = "";
        private List<BackupModel> app_list = new ArrayList<>();
        /**
         * True only for refreshes that should end with a "Refresh finished" snackbar.
         */
        private boolean fab_flag = false;

        public AppListLoaderTask(boolean fab) {
            this.fab_flag = fab;
        }

        @Override
        protected void onPreExecute() {
            // MainActivity's FlagBackSysrunning stays raised from here until this task's progress
            // callback lowers it.
            MainActivity.FlagBackSysrunning = true;
            taskRunning = true;
            app_list.clear();
            // The loader adds into size and count, so each load counts from 0.
            size = 0;
            count = 0;
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Flags 0 asks only for basic package info; each kept app's label and icon are
                // loaded separately from its applicationInfo.
                List<PackageInfo> packageList = pm.getInstalledPackages(0);
                for (int i = 0; i < packageList.size(); i++) {
                    PackageInfo p = packageList.get(i);
                    // Packages without FLAG_SYSTEM in their application flags are skipped.
                    if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        BackupModel newApp = new BackupModel();
                        newApp.setApp_name(p.applicationInfo.loadLabel(pm).toString());
                        newApp.setPackgae_name(p.packageName);
                        newApp.setVersion_name(p.versionName);
                        newApp.setVersion_code(p.versionCode);
                        newApp.setApp_icon(p.applicationInfo.loadIcon(pm));
                        // The backup source is the APK at publicSourceDir, and its length feeds
                        // the total; for example, two system APKs of 2,000,000 and 500,000 bytes
                        // give size 2,500,000 and count 2.
                        newApp.setFile(new File(p.applicationInfo.publicSourceDir));
                        size += new File(p.applicationInfo.publicSourceDir).length();
                        count = count + 1;
                        app_list.add(newApp);
                    }
                }
                status = "success";
            } catch (Exception e) {
                // Any exception during the scan marks the whole load as failed, and the partial
                // list is then not shown, only a snackbar.
                status = "failed";
            }
            // The single progress update hands control to the main thread, where the list is
            // sorted and shown.
            this.publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                MainActivity.FlagBackSysrunning = false;
                progressBar.setVisibility(View.GONE);
                if (status.equals("success")) {
                    // Compares lower-cased names, so "camera" and "Clock" sort as camera, Clock
                    // regardless of their capitals.
                    Collections.sort(app_list, new Comparator<BackupModel>() {
                        @Override
                        public int compare(BackupModel o1, BackupModel o2) {
                            return o1.getApp_name().toLowerCase().compareTo(o2.getApp_name().toLowerCase());
                        }
                    });

                    // The sorted list is passed to Utils.backupExistCheckerSystem with the storage
                    // settings and replaced by what it returns before the adapter is built.
                    app_list = Utils.backupExistCheckerSystem(app_list, getActivity(), prefs, sharedPreferenceStorage);

                    // A new adapter replaces the old one on every successful load, so earlier
                    // selections do not carry over.
                    bAdapter = new BackupListSystemAdapter(getActivity(), app_list, BackupSystemFragment.this);
                    listView.setAdapter(bAdapter);
                    textViewQ.setText("Items : " + count);
                    textViewS.setText("Occupied : " + CleanUtil.formatShortFileSize(getActivity(), size));
                    setMultipleChoice();
                } else {
                    Snackbar.make(view, "Failed load your applications!", Snackbar.LENGTH_SHORT).show();
                }

                // Cleared after both success and failure, which lets refresh start the next load.
                taskRunning = false;

                if (fab_flag) {
                    Snackbar.make(view, "Refresh finished", Snackbar.LENGTH_SHORT).show();
                }

                super.onProgressUpdate(values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts one ACTION_DELETE intent per selected app, with a Uri of the form package:<package
     * name>, so the system shows a separate uninstall prompt for each; an empty list starts
     * nothing.
     */
    private void uninstallApp(List<BackupModel> selectedApp) {
        for (BackupModel object : selectedApp) {
            Uri packageURI = Uri.fromParts("package", object.getPackgae_name(), null);
            Intent uninstallIntent = new Intent(
                    Intent.ACTION_DELETE, packageURI);
            startActivity(uninstallIntent);
        }
    }

    /**
     * Opens the system settings page of the given package.
     */
    private void showInstalledAppDetails(String packageName) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows a three-item dialog for the tapped row, reading the row's model from the adapter when
     * the dialog opens; each choice dismisses the dialog and wraps that one model in a list, so it
     * reuses FileSaveTask and uninstallApp.
     */
    private void dialogAppOption(final int position) {
        final Dialog dialog = new Dialog(getActivity());
        final BackupModel model = bAdapter.getItem(position);
        dialog.setContentView(R.layout.custom_dialog_choice);

        ListView lv = (ListView) dialog.findViewById(R.id.list);
        lv.setPadding(25, 25, 25, 25);

        final String[] items = new String[]{
                "Backup",
                "Uninstall",
                "Details"
        };

        int layout = android.R.layout.simple_list_item_1;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), layout, items);
        lv.setAdapter(adapter);

        // ListView Item Click Listener
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                List<BackupModel> tempModel = new ArrayList<>();
                tempModel.add(model);
                // This position is the option index (0 backup, 1 uninstall, 2 details); it shadows
                // the row position, which model has already captured.
                switch (position) {
                    case 0:
                        new FileSaveTask(tempModel).execute();
                        break;
                    case 1:
                        uninstallApp(tempModel);
                        break;
                    case 2:
                        showInstalledAppDetails(model.getPackgae_name());
                        break;
                }
            }

        });

        dialog.show();
    }
}
