package com.altenia.abappsBackup.model;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * One listed app: its label, package, version, icon, installed APK file and whether a backup of
 * it already lies in the backup folder.
 */
public class BackupModel {
    private String app_name;
    private String packgae_name;
    private String version_name;
    private int version_code;
    private Drawable app_icon;
    private File file;
    private boolean backupExist;

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getPackgae_name() {
        return packgae_name;
    }

    public void setPackgae_name(String packgae_name) {
        this.packgae_name = packgae_name;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public Drawable getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(Drawable app_icon) {
        this.app_icon = app_icon;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isBackupExist() {
        return backupExist;
    }

    public void setBackupExist(boolean backupExist) {
        this.backupExist = backupExist;
    }
}
