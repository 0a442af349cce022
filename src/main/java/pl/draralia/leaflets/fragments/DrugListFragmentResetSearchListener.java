/*
 * Menu click handler that empties the drug list's search box and clears the adapter filter so that
 * the whole list shows again.
 */
package pl.draralia.leaflets.fragments;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

public final class DrugListFragmentResetSearchListener implements MenuItem.OnMenuItemClickListener {
    public final DrugListFragment drugListFragment;

    public DrugListFragmentResetSearchListener(DrugListFragment drugListFragment) {
        this.drugListFragment = drugListFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        SearchView searchView = drugListFragment.searchView;
        if (searchView != null) {
            // Passing false only changes the text and does not submit it as a query.
            searchView.setQuery("", false);
        }
        drugListFragment.adapter.getFilter().filter("");
        // Returning false leaves the menu event unconsumed.
        return false;
    }
}
