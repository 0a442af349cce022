/*
 * Dialog button handler that marks the activity's result as cancelled and then finishes it
 * together with the activities below it that share its task affinity.
 */
package com.weldanor.utils.user_interface;

import android.app.Activity;
import android.content.DialogInterface;

public final class BaseActivityFinishAffinityListener implements DialogInterface.OnClickListener {
    private final BaseActivity activity;

    public BaseActivityFinishAffinityListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finishAffinity();
    }
}
