/*
 * Runnable that makes the activity's progress fragment visible, skipping the call while it is
 * null; BaseActivityHideProgressRunnable does the reverse.
 */
package com.weldanor.utils.user_interface;

public final class BaseActivityShowProgressRunnable implements Runnable {
    private final BaseActivity activity;

    public BaseActivityShowProgressRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(activity.progressFragment != null) {
            activity.progressFragment.setVisibility(true);
        }
    }

}
