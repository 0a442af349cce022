package com.weldanor.utils.user_interface;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.weldanor.utils.user_interface.fragments.SettingsFragment;

/**
 * Hosts SettingsFragment (font size); opened from the options menu of BaseActivity.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
