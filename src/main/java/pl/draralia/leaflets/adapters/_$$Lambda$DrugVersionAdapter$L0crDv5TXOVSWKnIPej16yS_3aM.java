package pl.draralia.leaflets.adapters;

import android.app.AlertDialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.entity.DrugVersion;
import pl.draralia.leaflets.fragments.details_fragments.VersionsListFragment;

/**
 * Shows one version's indication in a dialog with a single OK button.
 */
public final /* synthetic */ class _$$Lambda$DrugVersionAdapter$L0crDv5TXOVSWKnIPej16yS_3aM implements View.OnClickListener {
    public final /* synthetic */ DrugVersionAdapter f$0;
    public final /* synthetic */ DrugVersion f$1;

    public /* synthetic */ _$$Lambda$DrugVersionAdapter$L0crDv5TXOVSWKnIPej16yS_3aM(DrugVersionAdapter drugVersionAdapter, DrugVersion drugVersion) {
        this.f$0 = drugVersionAdapter;
        this.f$1 = drugVersion;
    }

    @Override
    public final void onClick(View view) {
        DrugVersionAdapter adapter = this.f$0;
        DrugVersion version = this.f$1;
        // The context must be an AppCompatActivity or the cast throws. After a successful cast,
        // activity is null only when the context was null.
        FragmentActivity activity = (AppCompatActivity) adapter.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title is the indicationTitle string followed directly by the indication name, with
        // nothing in between. version.indication must be non-null.
        builder.setTitle(String.format("%s%s", adapter.context.getString(R.string.indicationTitle), version.indication.name))
                .setMessage(version.indication.descr)
                .setPositiveButton(adapter.context.getString(R.string.ok), null);
        DialogFragment dialog = FragmentDialogUtil.convertAlertDialog(builder);
        if (activity != null) {
            dialog.show(activity.getSupportFragmentManager(), VersionsListFragment.class.getName());
        }
    }
}
