package com.altenia.abappsBackup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altenia.abappsBackup.R;

import agency.tango.materialintroscreen.SlideFragment;

/**
 * Onboarding slide that introduces the APK scan.
 */
public class CustomSlide3 extends SlideFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.slide_custom3, container, false);
    }

    @Override
    public int backgroundColor() {
        return R.color.slide_purple;
    }

    @Override
    public int buttonsColor() {
        return R.color.colorPrimaryDark;
    }
}
