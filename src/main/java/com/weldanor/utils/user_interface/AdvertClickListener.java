/*
 * Click handler for an advert view: it reports the banner and its display flag to the activity,
 * then closes the advert dialog if that dialog is currently attached.
 */
package com.weldanor.utils.user_interface;

import android.view.View;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.db.model.Banner;
import com.weldanor.utils.user_interface.fragments.AdvertDialog;

public final class AdvertClickListener implements View.OnClickListener {
    private final BaseActivity activity;
    private final Banner banner;
    private final boolean displayAdvert;

    public AdvertClickListener(BaseActivity activity, Banner banner, boolean displayAdvert) {
        this.activity = activity;
        this.banner = banner;
        this.displayAdvert = displayAdvert;
    }

    @Override
    public void onClick(View v) {
        activity.onAdvertClicked(banner, displayAdvert);
        AdvertDialog fragment =
                (AdvertDialog) activity.getSupportFragmentManager().findFragmentByTag(AdvertDialog.DIALOG_TAG);
        if(fragment != null) {
            fragment.dismiss();
            // Both the intent extra and the stored preference are set to false, so either source
            // now says the advert is not to be displayed.
            activity.getIntent().putExtra("DISPLAY_ADERT", false);
            AppUtils.setPreferencesBooleanValue(activity, "DISPLAY_ADERT", false);
        }
    }
}
