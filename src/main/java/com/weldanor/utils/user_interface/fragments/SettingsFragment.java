/*
 * Settings screen built from the preferences XML resource. When resumed in the DRUG_BASE_POLPHARMA
 * app variant, it colours its host window's status bar.
 */
package com.weldanor.utils.user_interface.fragments;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.preference.PreferenceFragmentCompat;

import com.weldanor.libsendnoitem.AppUtils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.SettingsActivity;

import pl.draralia.leaflets.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates R.xml.preferences and shows the screen named by rootKey (the whole one when
        // null).
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public void onResume() {

        super.onResume();

        if (AppUtils.isApp(getActivity(), UpdateUtils.Application.DRUG_BASE_POLPHARMA) &&
                getActivity() != null) {

            // The cast needs the fragment to be hosted by SettingsActivity.
            final SettingsActivity activity = (SettingsActivity) getActivity();
            final Window window = activity.getWindow();
            // setStatusBarColor takes effect only while the window draws the system bar
            // backgrounds, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.blue_drwidget));
        }
    }
}
