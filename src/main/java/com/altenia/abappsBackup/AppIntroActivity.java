/*
 * Runs a first-launch introduction built from four slides, added in display order in onCreate: two
 * custom slides, a permission slide, and a closing custom slide. The permission slide has the
 * intro library request READ_EXTERNAL_STORAGE. When the user finishes, onFinish stores an
 * "isLaunched" flag in the preferences file named by SplashScreen.MyPREFERENCES, then opens
 * MainActivity and closes the intro.
 */
package com.altenia.abappsBackup;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.MessageButtonBehaviour;
import agency.tango.materialintroscreen.SlideFragmentBuilder;
import agency.tango.materialintroscreen.animations.IViewTranslation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.altenia.abappsBackup.fragment.CustomSlide2;
import com.altenia.abappsBackup.fragment.CustomSlide3;
import com.altenia.abappsBackup.fragment.CustomSlideLast;

public class AppIntroActivity extends MaterialIntroActivity {


    /**
     * Opened in onCreate together with the editor below, which onFinish then uses, so onFinish
     * depends on onCreate having run first.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableLastSlideAlphaExitTransition(true);



        sharedPreferences = getSharedPreferences(SplashScreen.MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Fades the back button in as it enters: the translation percentage becomes the alpha, so
        // halfway through the transition the button is at 0.5 opacity.
        getBackButtonTranslationWrapper()
                .setEnterTranslation(new IViewTranslation() {
                    @Override
                    public void translate(View view, float percentage) {
                        view.setAlpha(percentage);
                    }
                });

        addSlide(new CustomSlide2());

        addSlide(new CustomSlide3());

        // The library asks for the listed permission on this slide; the message button labelled
        // "Granted" only shows a confirmation text and requests nothing itself.
        addSlide(new SlideFragmentBuilder()
                        .backgroundColor(R.color.grey_medium)
                        .buttonsColor(R.color.colorPrimary)
                        .neededPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                        .image(R.drawable.safeshield)
                        .title("Grant Permissions")
                        .description("We Needs it For Backup")
                        .build(),
                new MessageButtonBehaviour(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessage("Yup...All Permissions Granted!");
                    }
                }, "Granted"));

        addSlide(new CustomSlideLast());

    }

    @Override
    public void onFinish() {
        // Writes to the same preferences file opened in onCreate; apply stores the flag without
        // blocking the UI thread.
        editor.putBoolean("isLaunched", true);
        editor.apply();
        startActivity(new Intent(this, MainActivity.class));
        // Removes the intro from the back stack, so pressing Back in MainActivity does not return
        // to these slides.
        finish();
    }
}
