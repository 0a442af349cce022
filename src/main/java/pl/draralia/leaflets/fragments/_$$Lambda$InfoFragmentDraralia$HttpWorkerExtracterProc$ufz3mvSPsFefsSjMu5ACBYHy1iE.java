package pl.draralia.leaflets.fragments;

import android.content.DialogInterface;

public final class _$$Lambda$InfoFragmentDraralia$HttpWorkerExtracterProc$ufz3mvSPsFefsSjMu5ACBYHy1iE implements DialogInterface.OnClickListener {
    /**
     * This listener holds no state, so one shared instance serves every dialog. It only dismisses.
     */
    public static final _$$Lambda$InfoFragmentDraralia$HttpWorkerExtracterProc$ufz3mvSPsFefsSjMu5ACBYHy1iE INSTANCE = new _$$Lambda$InfoFragmentDraralia$HttpWorkerExtracterProc$ufz3mvSPsFefsSjMu5ACBYHy1iE();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
