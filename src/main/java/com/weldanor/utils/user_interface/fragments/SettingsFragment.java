package com.weldanor.utils.user_interface.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceInflater;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.weldanor.libsendnoitem.AppUtils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.SettingsActivity;

import pl.draralia.leaflets.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // The manager exists only after super.onCreate. Earlier calls fail here.
        PreferenceManager mPreferenceManager = this.mPreferenceManager;
        if (mPreferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }

        // Inflates the preference XML without committing, then shows the requested screen
        Context context = getContext();
        // With commits suppressed, defaults written during inflation collect in one editor. That
        // editor is applied once below and then commits are enabled again.
        mPreferenceManager.mNoCommit = true;
        PreferenceInflater inflater = new PreferenceInflater(context, mPreferenceManager);
        XmlResourceParser xml = context.getResources().getXml(R.xml.preferences);
        Preference inflated;
        try {
            inflated = inflater.inflate(xml, null);
        } finally {
            xml.close();
        }
        PreferenceScreen screen = (PreferenceScreen) inflated;
        screen.onAttachedToHierarchy(mPreferenceManager);

        SharedPreferences.Editor mEditor = mPreferenceManager.mEditor;
        if (mEditor != null) {
            mEditor.apply();
        }

        mPreferenceManager.mNoCommit = false;

        Preference root = screen;

        // A null rootKey shows the whole screen. Otherwise the key must name a nested
        // PreferenceScreen, or IllegalArgumentException is thrown.
        if (rootKey != null) {
            root = screen.findPreference(rootKey);
            if (!(root instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object"
                        + " with key " + rootKey + " is not a PreferenceScreen");
            }
        }

        final PreferenceScreen newScreen = (PreferenceScreen) root;
        final PreferenceManager preferenceManager = this.mPreferenceManager;
        final PreferenceScreen preferenceScreen = preferenceManager.mPreferenceScreen;

        // Reinstalling the same screen does nothing. A different one detaches the old screen
        // first.
        if (newScreen != preferenceScreen) {
            if (preferenceScreen != null) {
                preferenceScreen.onDetached();
            }
            preferenceManager.mPreferenceScreen = newScreen;
            if (newScreen != null) {
                this.mHavePrefs = true;
                // The hasMessages check keeps message 1 queued at most once, however often this
                // runs.
                if (this.mInitDone && !this.mHandler.hasMessages(1)) {
                    this.mHandler.obtainMessage(1).sendToTarget();
                }
            }
        }
    }

    @Override
    public void onResume() {

        // Marks the base callback as reached, without which the fragment manager throws
        // SuperNotCalledException.
        mCalled = true;

        if (AppUtils.isApp(getActivity(), UpdateUtils.Application.DRUG_BASE_POLPHARMA) &&
                getActivity() != null) {

            final SettingsActivity activity = (SettingsActivity) getActivity();
            final Window window = activity.getWindow();
            // The status bar colour takes effect only while this flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.blue_drwidget));
        }
    }
}
