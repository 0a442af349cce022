package pl.draralia.leaflets.fragments;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

public final class _$$Lambda$DrugListFragment$MKO_nuQOjNbxMU_wW3HskX59U7U implements MenuItem.OnMenuItemClickListener {
    public final DrugListFragment f$0;

    public _$$Lambda$DrugListFragment$MKO_nuQOjNbxMU_wW3HskX59U7U(DrugListFragment drugListFragment) {
        this.f$0 = drugListFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        DrugListFragment drugListFragment = this.f$0;
        SearchView searchView = drugListFragment.searchView;
        // The search view can be null here; the adapter filter is still reset to an empty query
        // either way.
        if (searchView != null) {
            searchView.setQuery("", false);
        }
        drugListFragment.adapter.getFilter().filter("");
        // Returning false leaves the click unconsumed, so other menu handling still runs.
        return false;
    }
}
