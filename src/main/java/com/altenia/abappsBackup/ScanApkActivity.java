/*
 * Lists APK files found on storage and lets the user install, delete or inspect each one. onCreate
 * sets up the toolbar and list, then startScan runs OverallScanTask. The task's callbacks post
 * status text and finally hand the found paths to FlAdapter on the UI thread. Tapping a row opens
 * dialogAppOption with that row's path and position, and Delete then removes the row from mAdapter
 * by that position. LoadList, with showList and getListFiles, is a second route that walks
 * external storage itself behind a progress dialog and fills the same adapter.
 */
package com.altenia.abappsBackup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.altenia.abappsBackup.callback.IScanCallback;
import com.altenia.abappsBackup.task.OverallScanTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ScanApkActivity extends AppCompatActivity {
    /**
     * Filled by showList on LoadList's background thread and read in onPostExecute once the walk
     * has ended.
     */
    private List<String> fileNameList;
    private File file;
    private ProgressDialog pDialog;
    private FlAdapter mAdapter;
    private ListView mListView;
    private Toolbar toolbar;
    /**
     * Set to 1 by showList when the walk finds no APK. onPostExecute then shows a toast instead of
     * building the adapter.
     */
    private int EMPTY_FLAG = 0;
    /**
     * One text view serves as both the scan progress line and the "No File Found" message.
     */
    TextView msg;
    String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_apk);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        msg = (TextView) findViewById(R.id.progress_msg);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Window window = getWindow();

        // The status bar colour is applied only when the reported version is at least 5.0.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and the translucent flag cleared, for
        // setStatusBarColor to take effect.
        if (MainActivity.getAPIVerison() >= 5.0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mListView = (ListView) findViewById(R.id.listView1);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View parent, int position,
                                    long id) {
                // Adapter items are absolute path strings, so the item text rebuilds the File
                // directly. The position is passed on so Delete can find the same row later.
                final String item = mListView.getAdapter().getItem(position).toString();

                File file = new File(item);
                dialogAppOption(file, position);

            }
        });
        // The scan starts on every onCreate, so it runs again whenever the activity is recreated.
        startScan();

    }


    private void startScan() {

        try {
            // Each callback wraps its work in runOnUiThread, so views are only touched on the UI
            // thread whichever thread the task calls back from.
            OverallScanTask task = new OverallScanTask(new IScanCallback() {
                @Override
                public void onBegin() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            msg.setText("Waiting For Scan ");
                        }
                    });
                }

                @Override
                public void onProgress(String path) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            msg.setText("Scanning Apk : " + path);
                        }
                    });
                }

                @Override
                public void onFinish(final List<String> childfiles) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty result hides the status text and shows one row per path,
                            // so three paths give three rows. An empty result hides the list and
                            // leaves "No File Found" in view.
                            if (childfiles.size() > 0) {
                                try {
                                    msg.setVisibility(View.GONE);
                                    // ArrayAdapter keeps the passed list as its backing store, so
                                    // removing a row later also removes that path from childfiles.
                                    mAdapter = new FlAdapter(ScanApkActivity.this, R.layout.activity_pdf_list, childfiles);
                                    mListView.setAdapter(mAdapter);
                                    registerForContextMenu(mListView);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            } else {
                                mListView.setVisibility(View.GONE);
                                msg.setText("No File Found");
                            }
                        }
                    });
                }
            }, this);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs inside doInBackground, so it must not touch views. It only sets fileNameList and
     * EMPTY_FLAG for onPostExecute to use. STORE_PATH names the same root directory as file, with
     * a trailing slash.
     */
    public void showList() {
        file = Environment.getExternalStorageDirectory();
        String STORE_PATH = Environment.getExternalStorageDirectory() + "/";
        File ff = new File(STORE_PATH);
        fileNameList = getListFiles(ff);
        if (fileNameList.isEmpty()) EMPTY_FLAG = 1;

    }

    /**
     * The steps run in a fixed order. onPreExecute shows a non-cancelable dialog on the UI thread,
     * doInBackground runs showList off it, and onPostExecute dismisses the dialog before showing
     * the result.
     */
    class LoadList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            if (EMPTY_FLAG == 1)
                Toast.makeText(ScanApkActivity.this, "Sorry, No apk found in internal storage", Toast.LENGTH_SHORT).show();
            else {
                mAdapter = new FlAdapter(ScanApkActivity.this, R.layout.activity_pdf_list, fileNameList);
                mListView.setAdapter(mAdapter);
                registerForContextMenu(mListView);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ScanApkActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            showList();

            return null;
        }
    }


    /**
     * Builds one row per APK path. Each row shows the label and icon read from inside the archive,
     * or the bare file name when the archive cannot be read.
     */
    public class FlAdapter extends ArrayAdapter<String> {
        private List<String> fLst;
        private Context adapContext;

        public FlAdapter(Context context, int textViewResourceId,
                         List<String> objects) {
            super(context, textViewResourceId, objects);
            fLst = objects;
            adapContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FHolder holder = null;

            // Recycled rows carry their FHolder as the tag, so the three findViewById lookups
            // happen only when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(adapContext, R.layout.activity_pdf_list, null);
                holder = new FHolder();
                holder.fNameView = (TextView) convertView.findViewById(R.id.fname);
                holder.path = (TextView) convertView.findViewById(R.id.textViewPath);
                holder.imgaeView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else
                holder = (FHolder) convertView.getTag();
            // Used only by the fallback branch. For example, "/sdcard/x/app.apk" gives "app.apk".
            String fName = new File(fLst.get(position)).getName();

            // getPackageArchiveInfo only parses the archive. Pointing sourceDir and
            // publicSourceDir at the file lets loadIcon and loadLabel read resources from that
            // APK. If the archive cannot be parsed, info is null, the exception is caught, and the
            // row shows the file name and path with no icon.
            try {
                final PackageManager pm = getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(fLst.get(position), 0);
                info.applicationInfo.sourceDir = fLst.get(position);
                info.applicationInfo.publicSourceDir = fLst.get(position);
                Drawable icon = info.applicationInfo.loadIcon(pm);
                String name = (String) info.applicationInfo.loadLabel(pm);
                holder.fNameView.setText(name);
                holder.imgaeView.setImageDrawable(icon);
                holder.path.setText(fLst.get(position));
            } catch (Exception e) {
                e.printStackTrace();
                holder.fNameView.setText(fName);
                holder.imgaeView.setImageDrawable(null);
                holder.path.setText(fLst.get(position));
            }

            return convertView;
        }

    }

    /**
     * Caches a row's three views in the row's tag. It is static, so it holds no reference to the
     * activity.
     */
    static class FHolder {
        public TextView fNameView;
        public TextView path;
        public ImageView imgaeView;

    }

    /**
     * The option index picks the action: 0 installs the APK, 1 deletes it, and 2 shows details.
     * pos must still be the row's index in mAdapter when an option is tapped.
     */
    private void dialogAppOption(final File f, final int pos) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_choice);
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        listView.setPadding(25, 25, 25, 25);

        String option[] = {"Restore", "Delete", "Details"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, option);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The chooser closes before the action runs, so it also closes when the action
                    // throws and the outer catch only logs.
                    dialog.dismiss();
                    // The archive is parsed before the switch. If it cannot be parsed, the
                    // options still run, and Details shows no icon.
                    final PackageManager pm = getPackageManager();
                    PackageInfo info = pm.getPackageArchiveInfo(f.getAbsolutePath(), 0);
                    Drawable icon = null;
                    if (info != null) {
                        info.applicationInfo.sourceDir = f.getAbsolutePath();
                        info.applicationInfo.publicSourceDir = f.getAbsolutePath();
                        icon = info.applicationInfo.loadIcon(pm);
                    }
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Hands the file URI with the APK MIME type to whichever activity
                            // handles it. If none exists, startActivity throws and the outer catch
                            // logs it.
                            intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
                            startActivity(intent);

                            break;

                        case 1:

                            // If the file cannot be deleted, its row stays.
                            if (!f.delete()) {
                                Toast.makeText(ScanApkActivity.this, "Delete Failed", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // The row is looked up by the position saved when the dialog opened.
                            // remove then drops the first entry equal to that path.
                            String item = mAdapter.getItem(pos);
                            mAdapter.remove(item);
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(ScanApkActivity.this, "Deleted Successful", Toast.LENGTH_SHORT).show();

                            break;
                        case 2:
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ScanApkActivity.this);
                            // The dialog cannot be dismissed with back or by touching outside it.
                            // The empty OK handler is the only way to close it, since the button
                            // dismisses it by default.
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setTitle(f.getName());
                            alertDialogBuilder.setIcon(icon);
                            Date lastModDate = new Date(f.lastModified());
                            // For a plain file, getFolderSize returns its length. Integer division
                            // gives whole KB, then whole MB at 1024 KB or more. For example,
                            // 5,500,000 bytes gives 5371 Kb, which becomes 5 Mb, truncated rather
                            // than rounded. Under 1024 bytes shows 0 Kb.
                            long size = getFolderSize(f) / 1024;
                            String sizeFile = "";
                            if (size >= 1024) {
                                size = size / 1024;
                                sizeFile = size + " Mb";
                            } else
                                sizeFile = size + " Kb";

                            // Date's toString sets the date format, which uses the device's
                            // default time zone.
                            alertDialogBuilder.setMessage("App Name : " + f.getName() + "\n\n\nApp path : " + f.getAbsolutePath() + "\n\n\nApp Size : " + sizeFile + "\n\n\nCreate Date : " + lastModDate);
                            alertDialogBuilder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            alertDialogBuilder.show();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        dialog.show();
    }

    /**
     * Walks the tree depth first and returns absolute paths of files whose names end in ".apk".
     * The match is case-sensitive, so "X.APK" is skipped. Entries are sorted by name within each
     * directory, and a subdirectory's APKs appear at its sorted place. For example, entries
     * "b.apk", "a/" holding "c.apk", and "z.txt" give ".../a/c.apk" then ".../b.apk". An
     * unreadable directory contributes nothing.
     */
    private List<String> getListFiles(File parentDir) {
        ArrayList<String> inFiles = new ArrayList<String>();
        File[] files = parentDir.listFiles();
        if (files == null) {
            // unreadable directory
            return inFiles;
        }
        if (files.length > 1) {
            // compareTo is case-sensitive, so upper-case names sort before lower-case ones.
            Arrays.sort(files, new Comparator<File>() {

                @Override
                public int compare(File object1, File object2) {
                    return (object1.getName().compareTo(object2.getName()));
                }
            });
        }
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                if (file.getName().endsWith(".apk")) {
                    inFiles.add(file.getAbsolutePath());
                }
            }
        }
        return inFiles;
    }

    /**
     * Adds up file lengths recursively. A plain file returns its own length, and each directory
     * returns the total of everything below it.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = dir.length();
        }
        return size;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.emty_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's home arrow does the same as the system back button.
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
