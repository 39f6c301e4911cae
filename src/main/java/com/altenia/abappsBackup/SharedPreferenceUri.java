/*
 * Stores five URI strings, all in the private file "UriPref". createUriDIR writes all five in one
 * commit. Each getter returns "" when its key was never saved or has been removed. clearLoc wipes
 * every key at once. One editor, obtained in the constructor, is reused for every write.
 */
package com.altenia.abappsBackup;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUri {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "UriPref";
    public static final String KEY_URI = "uri";
    public static final String KEY_MAIN_DOC_URI = "docuri";
    public static final String KEY_MAIN_DOC_URI_MIM = "docurimim";
    public static final String KEY_MAIN_ROOT_URI = "rooturi";
    public static final String KEY_PERSONAL_DATA_URI
            = "personaldatauri";

    // constructor
    public SharedPreferenceUri(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Store the directory uris
     */
    public void createUriDIR(String uri, String docUri, String docUriMain, String rootUri
            , String personslDAta) {
        // All five values go through one editor and are saved by a single commit. Passing null for
        // a value removes that key, so its getter then returns "".
        editor.putString(KEY_URI, uri);
        editor.putString(KEY_MAIN_DOC_URI, docUri);
        editor.putString(KEY_MAIN_DOC_URI_MIM, docUriMain);
        editor.putString(KEY_MAIN_ROOT_URI, rootUri);
        editor.putString(KEY_PERSONAL_DATA_URI, personslDAta);
        editor.commit();
    }

    public String getUri() {
        return pref.getString(KEY_URI, "");
    }

    public String getPersonalDataUri() {
        return pref.getString(KEY_PERSONAL_DATA_URI, "");
    }

    public String getDocUriMain() {
        // This reads the value passed as docUriMain, while getDocUri reads the one passed as
        // docUri.
        return pref.getString(KEY_MAIN_DOC_URI_MIM, "");
    }

    public String getRootUri() {
        return pref.getString(KEY_MAIN_ROOT_URI, "");
    }

    public String getDocUri() {
        return pref.getString(KEY_MAIN_DOC_URI, "");
    }


    /**
     * Clear session details
     */
    public void clearLoc() {
        // Removes every key in this file, not just the location-named one the method name
        // suggests.
        editor.clear();
        editor.commit();
    }

}
