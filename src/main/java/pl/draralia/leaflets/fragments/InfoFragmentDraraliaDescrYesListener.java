/*
 * Positive-button handler for the description-update dialog. It closes the dialog and checks
 * connectivity. If a network is available, it starts an HttpWorkerExtracterProc with a DescrUtil
 * and the host activity on the update-description URL. Otherwise it shows a no-connection toast.
 */
package pl.draralia.leaflets.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import com.weldanor.libadmob.NavigateActivity;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.utils.DescrUtil;

public final class InfoFragmentDraraliaDescrYesListener implements DialogInterface.OnClickListener {
    public final InfoFragmentDraralia infoFragmentDraralia;

    public InfoFragmentDraraliaDescrYesListener(InfoFragmentDraralia infoFragmentDraralia) {
        this.infoFragmentDraralia = infoFragmentDraralia;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        if (Utils.isNetworkAvailable(infoFragmentDraralia.getActivity())) {
            (infoFragmentDraralia.proc = new InfoFragmentDraralia.HttpWorkerExtracterProc(new DescrUtil(infoFragmentDraralia.getActivity()),
                    (NavigateActivity) infoFragmentDraralia.getActivity()))
                    .execute(UpdateUtils.Application.getUpdateDescrUrl(infoFragmentDraralia.getActivity()));
        } else {
            Toast.makeText(infoFragmentDraralia.getActivity(), infoFragmentDraralia.getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
        }
        // This runs after either branch, so the yes answer is tracked whether or not the download
        // started.
        TrackingApplication.trackerEvent("Alert", "Descr_update_question", infoFragmentDraralia.getString(R.string.yes));
    }
}
