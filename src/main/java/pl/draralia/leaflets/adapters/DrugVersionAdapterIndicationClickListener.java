/*
 * Shows a version's indication in a dialog when tapped. The title joins the indication title
 * string and the indication's name with no separator. The message is the indication's description,
 * and the single OK button has no listener, so it only closes the dialog. The builder is wrapped
 * as a DialogFragment and shown on the activity's support fragment manager, tagged with the
 * versions list fragment's class name.
 */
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

public final class DrugVersionAdapterIndicationClickListener implements View.OnClickListener {
    public final DrugVersionAdapter adapter;
    public final DrugVersion version;

    public DrugVersionAdapterIndicationClickListener(DrugVersionAdapter adapter, DrugVersion version) {
        this.adapter = adapter;
        this.version = version;
    }

    @Override
    public final void onClick(View view) {
        // The adapter's context must be an AppCompatActivity or this cast throws.
        FragmentActivity activity = (AppCompatActivity) adapter.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(String.format("%s%s", adapter.context.getString(R.string.indicationTitle), version.indication.name))
                .setMessage(version.indication.descr)
                .setPositiveButton(adapter.context.getString(R.string.ok), null);
        DialogFragment dialog = FragmentDialogUtil.convertAlertDialog(builder);
        if (activity != null) {
            dialog.show(activity.getSupportFragmentManager(), VersionsListFragment.class.getName());
        }
    }
}
