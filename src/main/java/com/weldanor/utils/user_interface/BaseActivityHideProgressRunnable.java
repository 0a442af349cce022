/*
 * Runnable that hides the activity's progress fragment when run, doing nothing while that fragment
 * is null; it is the opposite of the show runnable.
 */
package com.weldanor.utils.user_interface;

public final class BaseActivityHideProgressRunnable implements Runnable {
    private final BaseActivity activity;

    public BaseActivityHideProgressRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(activity.progressFragment != null) {
            activity.progressFragment.setVisibility(false);
        }
    }
}
