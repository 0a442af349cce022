/*
 * Menu click handler that resets the search on the favourites screen by clearing the query text
 * and re-filtering the adapter with an empty constraint.
 */
package pl.draralia.leaflets.fragments;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

public final class FavouritiesDrugsFragmentResetSearchListener implements MenuItem.OnMenuItemClickListener {
    public final FavouritiesDrugsFragment favouritiesDrugsFragment;

    public FavouritiesDrugsFragmentResetSearchListener(FavouritiesDrugsFragment favouritiesDrugsFragment) {
        this.favouritiesDrugsFragment = favouritiesDrugsFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        SearchView searchView = favouritiesDrugsFragment.searchView;
        // When the search view is absent, only the adapter filter is reset.
        if (searchView != null) {
            searchView.setQuery("", false);
        }
        favouritiesDrugsFragment.adapter.getFilter().filter("");
        return false;
    }
}
