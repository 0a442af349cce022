package com.weldanor.utils.user_interface;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the splash layout while SplashLoadTask runs in the background, then opens the next
 * activity through OpenNextActivityRunnable.
 */
public abstract class AbstractSplashActivity extends AppCompatActivity {

    /**
     * The intent of the activity opened after the splash.
     */
    public abstract Intent createOnSuccesIntent();

    /**
     * The splash layout.
     */
    public abstract Integer getContentView();

    /**
     * Marks an intent that did not come through the splash for the full-screen advert, unless it
     * already says whether to show it.
     */
    public static void putAdvertFlag(Intent intent) {
        if (!intent.hasExtra("DISPLAY_ADERT")) {
            intent.putExtra("DISPLAY_ADERT", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        new BackgroundLoader(new SplashLoadTask(this), new OpenNextActivityRunnable(this)).execute();
    }
}
