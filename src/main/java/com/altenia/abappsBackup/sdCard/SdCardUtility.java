package com.altenia.abappsBackup.sdCard;

import java.io.File;

/**
 * Finds a mounted removable SD card: a readable folder under the storage root other than the
 * emulated (internal) storage and its "self" link.
 */
public class SdCardUtility {
    /**
     * The folder where the system mounts storage volumes.
     */
    public static String STORAGE_ROOT = "/storage";

    public static boolean isSdExist() {
        return getSdPath() != null;
    }

    /**
     * The card's root path, or null when no card is mounted.
     */
    public static String getSdPath() {
        File[] volumes = new File(STORAGE_ROOT).listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                if (volume.isDirectory() && volume.canRead()
                        && !volume.getName().equals("emulated") && !volume.getName().equals("self")) {
                    return volume.getAbsolutePath();
                }
            }
        }
        return null;
    }
}
