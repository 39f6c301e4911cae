/*
 * Shared setup for the tests. setUp wipes and recreates the external storage folder and a
 * temporary work folder, and swaps AsyncTask's default executor for a queue that runBackground
 * drains along with the main looper. makeApk builds a real APK with aapt from a one-line manifest,
 * install registers such an APK with Robolectric's package manager, and insertCard creates the
 * card folder and registers a documents provider over it. setUp must run first, since it sets the
 * executor, the storage paths and the card root the others rely on.
 */
package com.altenia.abappsBackup;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altenia.abappsBackup.data.Constant;
import com.altenia.abappsBackup.sdCard.SdCardUtility;
import com.android.externalstorage.DirectoryDocumentsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;

/** Real APK files made by aapt, installed packages and a clean external storage for the tests. */
class TestApps {
    /**
     * Under the Java temp folder; it holds installed APKs, aapt source folders and the storage
     * root where a card can appear.
     */
    static final File WORK = new File(System.getProperty("java.io.tmpdir"), "abapps-test");
    /**
     * CARD sits inside the storage root that setUp points SdCardUtility at, so creating this
     * folder is what makes a card present.
     */
    static final File CARD = new File(WORK, "storage/1A2B-3C4D");
    /**
     * Tree URI for the provider's root document; insertCard points that root at CARD.
     */
    static final Uri TREE = DocumentsContract.buildTreeDocumentUri(DirectoryDocumentsProvider.AUTHORITY, DirectoryDocumentsProvider.ROOT_ID);

    private static final ArrayDeque<Runnable> background = new ArrayDeque<>();

    /**
     * Empties external storage (Constant.BASE_PATH) and points Environment at it. AsyncTasks wait
     * in one queue, as in the default serial executor, until runBackground().
     */
    static void setUp() throws Exception {
        background.clear();
        // With background::add as the executor, tasks only queue up and run in FIFO order when
        // runBackground drains them.
        AsyncTask.setDefaultExecutor(background::add);
        File base = new File(Constant.BASE_PATH);
        delete(base);
        delete(WORK);
        base.mkdirs();
        WORK.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(base.toPath());
        SdCardUtility.STORAGE_ROOT = new File(WORK, "storage").getPath(); // no card until a test makes one
    }

    /** Runs the queued background work and the UI work it posts, until both are done. */
    static void runBackground() {
        // Repeats because main-looper work, such as onPostExecute, can queue new tasks. It ends
        // only when an idle looper leaves the queue empty.
        do {
            while (!background.isEmpty()) background.poll().run();
            shadowOf(Looper.getMainLooper()).idle();
        } while (!background.isEmpty());
    }

    static File makeApk(File dir, String name, String pkg, String label, String version) throws Exception {
        // Each APK gets its own temp source folder under WORK, so manifests never clash and setUp
        // deletes them.
        File src = Files.createTempDirectory(WORK.toPath(), "apk").toFile();
        File manifest = new File(src, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionName=\"" + version + "\"><application android:label=\"" + label
                + "\"/></manifest>").getBytes());
        dir.mkdirs();
        File apk = new File(dir, name);
        // Needs aapt on the PATH and framework resources at that fixed path. -f overwrites an
        // existing APK, and inheritIO shows aapt's output in the test log; a non-zero exit throws.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        return apk;
    }

    /** Installs a package whose APK is a real file outside external storage. */
    static PackageInfo install(String pkg, String label, String version, boolean system) throws Exception {
        File apk = makeApk(new File(WORK, "installed"), pkg + ".apk", pkg, label, version);
        // Both sourceDir and publicSourceDir point at the real file. The label is set as
        // nonLocalizedLabel so it loads without resources, and flags are either FLAG_SYSTEM or 0.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** Mounts the SD card, its document tree served at TREE. */
    static void insertCard() {
        CARD.mkdirs();
        // The provider reads its root from this static field, so it must be set before the
        // provider is registered.
        DirectoryDocumentsProvider.rootDir = CARD;
        Robolectric.setupContentProvider(DirectoryDocumentsProvider.class, DirectoryDocumentsProvider.AUTHORITY);
    }

    static File backupDir() {
        return new File(Constant.BASE_PATH + "AppsBackup");
    }

    static String[] list(File dir) {
        String[] names = dir.list();
        // list() returns null for a missing folder, which becomes an empty array. Names are sorted
        // so tests can compare exact arrays.
        java.util.Arrays.sort(names == null ? names = new String[0] : names);
        return names;
    }

    /** The shown view whose text is text, searched depth-first. */
    static View withText(View view, String text) {
        // Children are searched in order, and the first match wins; null means no shown view has
        // that text.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        // Children go first because File.delete fails on a non-empty folder. A missing file is
        // ignored, since listFiles returns null and delete just returns false.
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
