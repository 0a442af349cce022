/*
 * Handles a tap on a group's INN: it collapses the adapter's search action view when there is one,
 * filters the adapter's list by the group's INN, and hides the soft keyboard for the tapped view.
 */
package pl.draralia.leaflets.adapters;

import android.view.MenuItem;
import android.view.View;

import com.weldanor.utils.Utils;

import pl.draralia.leaflets.entity.DrugGroup;

public final class DrugListAdapterInnClickListener implements View.OnClickListener {
    public final DrugListAdapter adapter;
    public final DrugGroup group;

    public DrugListAdapterInnClickListener(DrugListAdapter adapter, DrugGroup group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        MenuItem search = adapter.search;
        if (search != null) {
            search.collapseActionView();
        }
        adapter.getFilter().filter(group.inn);
        Utils.hideKeyboard(view, adapter.activity);
    }
}
