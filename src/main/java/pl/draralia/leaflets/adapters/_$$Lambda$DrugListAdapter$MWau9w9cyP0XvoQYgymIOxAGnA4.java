package pl.draralia.leaflets.adapters;

import android.view.MenuItem;
import android.view.View;

import com.weldanor.utils.Utils;

import pl.draralia.leaflets.entity.DrugGroup;

/**
 * Click handler that filters the drug list by the group's inn value.
 */
public final /* synthetic */ class _$$Lambda$DrugListAdapter$MWau9w9cyP0XvoQYgymIOxAGnA4 implements View.OnClickListener {
    public final /* synthetic */ DrugListAdapter f$0;
    public final /* synthetic */ DrugGroup f$1;

    public /* synthetic */ _$$Lambda$DrugListAdapter$MWau9w9cyP0XvoQYgymIOxAGnA4(DrugListAdapter drugListAdapter, DrugGroup drugGroup) {
        this.f$0 = drugListAdapter;
        this.f$1 = drugGroup;
    }

    @Override
    public final void onClick(View view) {
        DrugListAdapter adapter = this.f$0;
        DrugGroup group = this.f$1;
        MenuItem search = adapter.search;
        // The search item may be absent. When present, it is collapsed before filtering.
        if (search != null) {
            search.collapseActionView();
        }
        adapter.getFilter().filter(group.inn);
        Utils.hideKeyboard(view, adapter.activity);
    }
}
