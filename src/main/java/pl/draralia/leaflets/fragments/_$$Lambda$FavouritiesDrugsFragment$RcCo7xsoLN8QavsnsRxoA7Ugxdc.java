package pl.draralia.leaflets.fragments;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

public final class _$$Lambda$FavouritiesDrugsFragment$RcCo7xsoLN8QavsnsRxoA7Ugxdc implements MenuItem.OnMenuItemClickListener {
    public final FavouritiesDrugsFragment f$0;

    public _$$Lambda$FavouritiesDrugsFragment$RcCo7xsoLN8QavsnsRxoA7Ugxdc(FavouritiesDrugsFragment favouritiesDrugsFragment) {
        this.f$0 = favouritiesDrugsFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        FavouritiesDrugsFragment favouritiesDrugsFragment = this.f$0;
        SearchView searchView = favouritiesDrugsFragment.searchView;
        // The search view may be null here; the adapter filter is reset to an empty query
        // regardless.
        if (searchView != null) {
            searchView.setQuery("", false);
        }
        favouritiesDrugsFragment.adapter.getFilter().filter("");
        // False leaves the click unconsumed.
        return false;
    }
}
