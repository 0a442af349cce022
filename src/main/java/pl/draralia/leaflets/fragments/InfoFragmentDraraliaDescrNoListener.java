package pl.draralia.leaflets.fragments;

import android.content.DialogInterface;

import com.weldanor.utils.TrackingApplication;

import pl.draralia.leaflets.R;

public final class InfoFragmentDraraliaDescrNoListener implements DialogInterface.OnClickListener {
    public final InfoFragmentDraralia infoFragmentDraralia;

    public InfoFragmentDraraliaDescrNoListener(InfoFragmentDraralia infoFragmentDraralia) {
        this.infoFragmentDraralia = infoFragmentDraralia;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The event label is the localized "no" string, so the recorded value depends on the app
        // language.
        TrackingApplication.trackerEvent("Alert", "Descr_update_question", this.infoFragmentDraralia.getString(R.string.no));
        dialogInterface.dismiss();
    }
}
