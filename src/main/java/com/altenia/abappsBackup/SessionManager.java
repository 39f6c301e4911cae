package com.altenia.abappsBackup;

import android.content.Context;
import android.content.SharedPreferences;

// class to storing information total cleaned space on mobile
public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "backPref";
    public static final String KEY_TOTAL = "total";

    // constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }


    //update the current space clean
    public void updateTotalClean(long space){
        // Running total of cleaned space. It starts from 0 when nothing is stored, and a negative
        // argument lowers it.
        long total=pref.getLong(KEY_TOTAL,0);
        total+=space;
        editor.putLong(KEY_TOTAL,total);
        editor.commit();
    }

    //get the total space clean
    public long getSpace(){
        return pref.getLong(KEY_TOTAL,0);
    }


    /**
     * Clear session details
     */
    public void ClearTotalSpace(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // Clearing the file makes getSpace return 0 again.
        editor.commit();
    }
}
