package com.altenia.abappsBackup;

import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown when a backup is done: says so and names the folder received as extra "path".
 */
public class AnimationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation);
        ((TextView) findViewById(R.id.donePath)).setText("Saved in : " + getIntent().getStringExtra("path"));
        findViewById(R.id.doneLayout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in));
    }
}
