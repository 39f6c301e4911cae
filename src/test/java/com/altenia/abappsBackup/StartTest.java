/*
 * Checks the startup route. The splash screen finishes at once and starts the intro on first
 * launch, or MainActivity once "isLaunched" is true in the SplashScreen.MyPREFERENCES file.
 * Finishing the intro must set that flag and open MainActivity. startSplash builds a new splash on
 * each call, so the flag is read again each time.
 */
package com.altenia.abappsBackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent startSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchOpensIntroThenMain() {
        // No flag is stored yet, so the first launch goes to the intro.
        assertEquals(AppIntroActivity.class.getName(), startSplash().getComponent().getClassName());
        // Writing the flag by hand stands in for a finished intro; the next splash must skip to
        // MainActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences(SplashScreen.MyPREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean("isLaunched", true).commit();
        assertEquals(MainActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void finishingIntroStoresLaunchAndOpensMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        // Three Next clicks must reach the page with Finish. withText looks only at shown views,
        // so each click finds the button on the current page.
        for (int i = 0; i < 3; i++) TestApps.withText(intro.getWindow().getDecorView(), "Next").performClick();
        TestApps.withText(intro.getWindow().getDecorView(), "Finish").performClick();
        // The flag is read from the same preferences file the splash screen checks.
        assertTrue(intro.getSharedPreferences(SplashScreen.MyPREFERENCES, Context.MODE_PRIVATE).getBoolean("isLaunched", false));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
