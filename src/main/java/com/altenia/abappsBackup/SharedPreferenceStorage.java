/*
 * Keeps the chosen backup location as one string in its own private preferences file. getLocation
 * returns "internal" until change stores another value. clearLoc empties the file, so the location
 * goes back to that default.
 */
package com.altenia.abappsBackup;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceStorage {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "StoragePref";
    public static final String KEY_LOC = "storage";

    // constructor
    public SharedPreferenceStorage(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Store the backup storage location
     */
    public void change(String loc) {

        editor.putString(KEY_LOC, loc);
        // commit writes synchronously before returning, and its boolean result is ignored.
        editor.commit();
    }

    //get the backup storage location
    public String getLocation() {
        return pref.getString(KEY_LOC,"internal");
    }


    /**
     * Clear session details
     */
    public void clearLoc(){
        editor.clear();
        editor.commit();
    }

}
