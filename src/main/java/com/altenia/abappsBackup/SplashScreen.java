package com.altenia.abappsBackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher. Opens the onboarding until it has been finished once ("isLaunched" in MyPREFERENCES),
 * then MainActivity.
 */
public class SplashScreen extends Activity {
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isLaunched = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getBoolean("isLaunched", false);
        startActivity(new Intent(this, isLaunched ? MainActivity.class : AppIntroActivity.class));
        finish();
    }
}
