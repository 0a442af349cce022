/*
 * Runnable that asks the activity to show an advert from the database in the llAdvert container.
 * The small advert view is passed only when FragmentDialogUtil.UserDialog.isDoctor returns true
 * for the activity, and null otherwise.
 */
package com.weldanor.utils.user_interface;

import android.view.View;

import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

import pl.draralia.leaflets.R;

public final class BaseActivityShowAdvertRunnable implements Runnable {
    private final BaseActivity activity;

    public BaseActivityShowAdvertRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        View smallAdvert =  FragmentDialogUtil.UserDialog.isDoctor(activity) ? activity.getSmallAdvert() : null;
        activity.showAdvertFromDb(smallAdvert, activity.findViewById(R.id.llAdvert));
    }
}
