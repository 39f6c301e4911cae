/*
 * Starts the app's launch activity under Robolectric and follows each activity that finishes
 * itself after starting another, printing every one it passes. It then prints the class of the
 * screen where the chain stops and every readable text in that screen's view tree. print walks the
 * views depth-first, so texts appear in layout order.
 */
package com.altenia.abappsBackup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher would (README) and prints the screen it reaches and its texts. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The launch intent comes from the package manager, and its component gives the activity
        // class to build on each pass.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity;
        while (true) {
            // setup() runs create, start and resume, so an activity that forwards during start-up
            // is already finishing here.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The loop stops at an activity that stays open, or at one that finishes without
            // starting anything; either is then reported as the reached screen.
            if (!activity.isFinishing() || next == null) break;
            System.out.println("Passed through: " + activity.getClass().getSimpleName());
            intent = next;
        }
        System.out.println("Screen reached: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden, fully transparent and empty text views are skipped, so only text a user could
        // read is printed.
        if (view instanceof TextView && view.isShown() && view.getAlpha() > 0 && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
