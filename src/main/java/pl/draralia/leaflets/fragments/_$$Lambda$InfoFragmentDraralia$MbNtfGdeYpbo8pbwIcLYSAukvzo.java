package pl.draralia.leaflets.fragments;

import android.content.DialogInterface;

import com.weldanor.utils.TrackingApplication;

import pl.draralia.leaflets.R;

public final class _$$Lambda$InfoFragmentDraralia$MbNtfGdeYpbo8pbwIcLYSAukvzo implements DialogInterface.OnClickListener {
    public final InfoFragmentDraralia f$0;

    public _$$Lambda$InfoFragmentDraralia$MbNtfGdeYpbo8pbwIcLYSAukvzo(InfoFragmentDraralia infoFragmentDraralia) {
        this.f$0 = infoFragmentDraralia;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The event label is the localized "no" string, so the recorded value depends on the app
        // language.
        TrackingApplication.trackerEvent("Alert", "Descr_update_question", this.f$0.getString(R.string.no));
        dialogInterface.dismiss();
    }
}
