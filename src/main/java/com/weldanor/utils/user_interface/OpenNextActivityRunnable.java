/*
 * Runnable that leaves the splash screen: it builds the success intent with the ask-before-close
 * and advert flags set, stores the advert flag in preferences, then starts the intent and finishes
 * the splash.
 */
package com.weldanor.utils.user_interface;

import android.content.Intent;

import com.weldanor.utils.AppUtils;

public final class OpenNextActivityRunnable implements Runnable {
    private final AbstractSplashActivity activity;

    public OpenNextActivityRunnable(AbstractSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent i = activity.createOnSuccesIntent();
        i.putExtra("ASK_BEFORE_CLOSE", true);
        i.putExtra("DISPLAY_ADERT", true);
        AppUtils.setPreferencesBooleanValue(activity, "DISPLAY_ADERT", true);
        activity.startActivity(i);
        activity.finish();
    }
}
