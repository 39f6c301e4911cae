/*
 * Checks the APK scan screen opened from MainActivity's menu. makeFiles puts two real APKs in
 * different folders of external storage, plus a text file and a ".bak" copy that must not be
 * listed. openScan starts the scan and drains its queued background work. choose() clicks a row
 * and then an option in the dialog it opens: option 0 installs, 1 deletes and 2 shows details.
 * Each test starts from storage that TestApps.setUp() has emptied.
 */
package com.altenia.abappsBackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altenia.abappsBackup.data.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScanApkTest {
    private File bee, cow;
    private ScanApkActivity scan;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestApps.setUp();
    }

    /**
     * The ".bak" copy has the same bytes as bee.apk, so only its name keeps it out of the listing;
     * notes.txt checks that other files are ignored.
     */
    private void makeFiles() throws Exception {
        File base = new File(Constant.BASE_PATH);
        cow = TestApps.makeApk(new File(base, "a/deep"), "cow.apk", "com.test.cow", "Cow", "3.0");
        bee = TestApps.makeApk(new File(base, "Download"), "bee.apk", "com.test.bee", "Bee", "1.0");
        Files.write(new File(base, "notes.txt").toPath(), "text".getBytes());
        Files.copy(bee.toPath(), new File(base, "bee.apk.bak").toPath());
    }

    /** Opens the scan from MainActivity's Scan APK entry and lets it finish. */
    private void openScan() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_scan);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent the menu click started is passed on, so the scan screen receives exactly what
        // MainActivity sent.
        scan = Robolectric.buildActivity(ScanApkActivity.class, intent).setup().get();
        // The scan runs as queued background work; without draining the queue the list would still
        // be empty when it is read.
        TestApps.runBackground();
        list = scan.findViewById(R.id.listView1);
    }

    private void choose(int row, int option) {
        list.performItemClick(null, row, row);
        // The options list is taken from the latest shown dialog, so the row click must open that
        // dialog first.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        options.performItemClick(null, option, option);
    }

    @Test
    public void listsOnlyApkFilesOfAllFoldersWithLabel() throws Exception {
        makeFiles();
        openScan();
        // Two rows: bee.apk in Download and cow.apk two folders deep; notes.txt and bee.apk.bak
        // are not counted.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(bee.getAbsolutePath(), list.getAdapter().getItem(0)); // "Download" sorts before "a"
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Cow", ((TextView) row.findViewById(R.id.fname)).getText().toString());
        assertEquals(cow.getAbsolutePath(), ((TextView) row.findViewById(R.id.textViewPath)).getText().toString());
    }

    @Test
    public void emptyStorageShowsNoFileFound() {
        openScan();
        assertEquals("No File Found", ((TextView) scan.findViewById(R.id.progress_msg)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void restoreRequestsInstallOfTheFile() throws Exception {
        makeFiles();
        openScan();
        // Row 0 is bee after sorting; option 0 must start a view intent for its file with the
        // package-archive type.
        choose(0, 0);
        Intent install = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(bee), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void deleteRemovesFileAndRow() throws Exception {
        makeFiles();
        openScan();
        // Row 1 is cow; after it is deleted, bee is left alone at index 0.
        choose(1, 1);
        assertFalse(cow.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(bee.getAbsolutePath(), list.getAdapter().getItem(0));
        assertEquals("Deleted Successful", ShadowToast.getTextOfLatestToast());
        // Recreating bee.apk as a non-empty folder makes the next delete fail, so the row stays
        // and the failure toast is shown.
        assertTrue(bee.delete() && new File(bee, "inside").mkdirs()); // a folder delete cannot remove
        choose(0, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Delete Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShowNamePathSizeAndDate() throws Exception {
        makeFiles();
        openScan();
        choose(0, 2);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        String text = message.getText().toString();
        // The size is bee.length() / 1024 in integer division, so a 3000-byte file shows "2 Kb".
        // Only the text before the date is compared, because the date depends on when the file was
        // made.
        assertTrue(text, text.startsWith("App Name : bee.apk\n\n\nApp path : " + bee.getAbsolutePath()
                + "\n\n\nApp Size : " + bee.length() / 1024 + " Kb\n\n\nCreate Date : "));
    }
}
