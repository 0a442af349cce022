/*
 * Opens a version's leaflet when tapped, and does nothing unless AppUtils.isDrugBaseLeaflets
 * returns true for the activity. Without a network connection it shows an info dialog instead.
 * With a connection, a non-empty leaflet string goes to a leaflet preview fragment under the
 * "LEAFLET" key; otherwise a fixed no-leaflet screen is shown. Both screens open full screen at
 * the third level, and a tracking event follows each one.
 */
package pl.draralia.leaflets.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.weldanor.libadmob.NavigateActivity;
import com.weldanor.libsendnoitem.AppUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.weldanor.utils.user_interface.fragments.SimpleViewFragment;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.entity.DrugVersion;
import pl.draralia.leaflets.fragments.details_fragments.LeafPreviewFragment;

public final class DrugVersionAdapterLeafletClickListener implements View.OnClickListener {
    public final DrugVersionAdapter adapter;
    public final DrugVersion version;

    public DrugVersionAdapterLeafletClickListener(DrugVersionAdapter adapter, DrugVersion version) {
        this.adapter = adapter;
        this.version = version;
    }

    @Override
    public final void onClick(View view) {
        // The adapter's context must be a BaseActivity, and the later navigate casts also need it
        // to be a NavigateActivity.
        Activity activity = (BaseActivity) adapter.context;
        if (AppUtils.isDrugBaseLeaflets(activity)) {
            if (!Utils.isNetworkAvailable(activity)) {
                FragmentDialogUtil.showOneAnswerInfoDialogWithTitle(activity, activity.getString(R.string.noInternet),
                        activity.getString(R.string.toSeeLeafletConnect), null, 17);
            } else {
                if (version != null && version.leaflet != null && !version.leaflet.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("LEAFLET", version.leaflet);
                    LeafPreviewFragment fragment = new LeafPreviewFragment();
                    fragment.setArguments(bundle);
                    ((NavigateActivity) activity).navigate(fragment, NavigationLevel.THIRD_FULL_SCREEN);
                    TrackingApplication.trackerEvent("Ulotka", "Podgl\u0105ad", version.name);
                    // Returning here keeps the no-leaflet screen below from opening over the
                    // preview.
                    return;
                }
                SimpleViewFragment fragment = SimpleViewFragment.newInstance(R.layout.no_leaflet_fragment);
                ((NavigateActivity) activity).navigate(fragment, NavigationLevel.THIRD_FULL_SCREEN);
                // A null version still gets the no-leaflet screen; only the tracking event is
                // skipped.
                if (version != null) {
                    TrackingApplication.trackerEvent("Ulotka", "Podgl\u0105ad",
                            String.format("%s %s", version.name, activity.getString(R.string.noLeafletInfo)));
                }
            }
        }
    }
}
