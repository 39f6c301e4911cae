package com.altenia.abappsBackup;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.documentfile.provider.DocumentFile;

import com.altenia.abappsBackup.sdCard.SdCardUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations on the SD card, which apps reach through the document tree that the user
 * granted (the tree is the card's root).
 */
public class FileUtil {

    /**
     * Copies sourcePath into the backup folder of the card's document tree, as fileName. The
     * folder is made when missing and a file of the same name is overwritten. Returns false when
     * the copy fails, a missing or bad tree Uri included.
     */
    public static boolean copyFile(String sourcePath, String fileName, Uri treeUri, Context context) {
        try {
            String folder = PreferenceManager.getDefaultSharedPreferences(context).getString(SettingActivity.KEY_BACKUP_PATH, "AppsBackup");
            DocumentFile root = DocumentFile.fromTreeUri(context, treeUri);
            DocumentFile dir = root.findFile(folder);
            if (dir == null) {
                dir = root.createDirectory(folder);
            }
            DocumentFile target = dir.findFile(fileName);
            if (target == null) {
                target = dir.createFile("application/vnd.android.package-archive", fileName);
            }
            copy(new FileInputStream(sourcePath), context.getContentResolver().openOutputStream(target.getUri(), "wt"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies in to out in 1 KB chunks and closes both.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Deletes file. When a plain delete can't and the file lies on the card, it is deleted through
     * the card's document tree (a folder with its content). Returns whether the file is gone.
     */
    public static boolean deleteFile(File file, boolean isDirectory, Context context, Uri treeUri) {
        if (!file.exists() || file.delete()) {
            return true;
        }
        String sdPath = SdCardUtility.getSdPath();
        if (sdPath != null && file.getAbsolutePath().startsWith(sdPath + "/")) {
            try {
                DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
                for (String name : file.getAbsolutePath().substring(sdPath.length() + 1).split("/")) {
                    document = document.findFile(name);
                }
                if (document != null && document.isDirectory() == isDirectory) {
                    document.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return !file.exists();
    }
}
