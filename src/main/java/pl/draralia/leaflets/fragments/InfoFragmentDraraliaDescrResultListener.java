package pl.draralia.leaflets.fragments;

import android.content.DialogInterface;

public final class InfoFragmentDraraliaDescrResultListener implements DialogInterface.OnClickListener {
    /**
     * This listener holds no state, so one shared instance serves every dialog. It only dismisses.
     */
    public static final InfoFragmentDraraliaDescrResultListener INSTANCE = new InfoFragmentDraraliaDescrResultListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
