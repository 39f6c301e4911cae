package com.altenia.abappsBackup;

import android.content.Context;
import android.content.SharedPreferences;

// Class to storing information for google drive connection
public class SessionDrive {
    /**
     * Keeps the Google Drive sign-in flag and account name in the "drivePref" file.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "drivePref";
    public static final String KEY_logged_in = "loggedin";
    public static final String KEY_ACCOUNT_NAME = "acname";

    // constructor
    public SessionDrive(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     */
    public void logInDrive(boolean status, String acname) {

        // Flag and account are written together in one synchronous commit. After ClearDriveLogin,
        // isDriveLogged is false and getAccount returns an empty string.
        editor.putBoolean(KEY_logged_in, status);
        editor.putString(KEY_ACCOUNT_NAME, acname);
        editor.commit();
    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isDriveLogged() {
        return pref.getBoolean(KEY_logged_in, false);
    }

    public String getAccount() {
        return pref.getString(KEY_ACCOUNT_NAME,"");
    }

    /**
     * Clear session details
     */
    public void ClearDriveLogin(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();
    }
}
