/*
 * Splash screen using splash_screen that, on success, opens MAIN_CLASS; MainActivity also opens
 * MAIN_CLASS when an advert is clicked.
 */
package pl.draralia.leaflets.new_api;

import android.content.Intent;

import com.weldanor.utils.user_interface.AbstractSplashActivity;

import pl.draralia.leaflets.R;

public class SplashActivity extends AbstractSplashActivity {

    public static Class MAIN_CLASS = MainActivity.class;

    @Override
    public Intent createOnSuccesIntent() {
        return new Intent(this, MAIN_CLASS);
    }

    @Override
    public Integer getContentView() {
        return R.layout.splash_screen;
    }

}
