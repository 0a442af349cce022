/*
 * Layout listener that hides the activity's logo when it is laid out narrower than it is tall, and
 * shows it otherwise. A square logo stays visible, and the changed view's bounds are ignored.
 */
package com.weldanor.utils.user_interface;

import android.view.View;

public final class LogoLayoutChangeListener implements View.OnLayoutChangeListener {
    private final BaseActivity activity;

    public LogoLayoutChangeListener(BaseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(activity.logo.getWidth() < activity.logo.getHeight()) {
            activity.logo.setVisibility(View.INVISIBLE);
        } else {
            activity.logo.setVisibility(View.VISIBLE);
        }
    }
}
