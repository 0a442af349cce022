/*
 * Shows only the drug groups whose gids are stored in the favs table of the internal database,
 * with the same search and argument routing as the main drug list. Unlike that list, onCreateView
 * reloads the groups and builds a new adapter on every view creation, so the list follows the favs
 * table each time the view is built. The gids are joined into a comma list and placed in the IN
 * clause of the same grouped query that sorts names starting with a letter first. The search text
 * is kept in preferences under its own key, searchTextFav, and the adapter is handed to each
 * versions list this fragment pushes.
 */
package pl.draralia.leaflets.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.adapters.DrugListAdapter;
import pl.draralia.leaflets.adapters.DrugVersionAdapter;
import pl.draralia.leaflets.adapters.DrugVersionAdapterLeafletClickListener;
import pl.draralia.leaflets.db.DB;
import pl.draralia.leaflets.db.InternalDBHelper;
import pl.draralia.leaflets.entity.DrugGroup;
import pl.draralia.leaflets.entity.DrugVersion;
import pl.draralia.leaflets.fragments.details_fragments.VersionsListFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class FavouritiesDrugsFragment extends BaseFragment {

    /**
     * Null until onCreateOptionsMenu runs; the uses in onCreateView, onResume and
     * onSaveInstanceState check for that.
     */
    public SearchView searchView;
    /**
     * Replaced on each onCreateView, and passed as groupAdapter to every versions list this
     * fragment pushes.
     */
    public DrugListAdapter adapter;
    /**
     * Assigned only by the query listener; onPause writes it to preferences under searchTextFav.
     */
    public String searchText;
    /**
     * Final and refilled in place by onCreate; this same set is passed to both the load and the
     * adapter.
     */
    public final Set<Integer> specialGids = new HashSet<>();
    /**
     * Rebuilt from the favs table on every view creation.
     */
    public ArrayList<DrugGroup> drugs = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so that gids from an earlier call do not remain.
        specialGids.clear();
        specialGids.addAll(DB.getInstance(getActivity()).getSpecialGids(getActivity()));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.emptymenu, menu);
        inflater.inflate(R.menu.detailed_search, menu);
        MenuItem resetSearchItem = menu.findItem(R.id.resetSearchButt);
        MenuItem searchItem = menu.findItem(R.id.svSearch);
        resetSearchItem.setVisible(true);
        resetSearchItem.setOnMenuItemClickListener(new FavouritiesDrugsFragmentResetSearchListener(this));

        searchView = (SearchView) searchItem.getActionView();
        searchItem.setVisible(true);
        if (adapter != null) {
            adapter.search = searchItem;
        }
        if (searchText != null && !searchText.isEmpty()) {
            searchItem.expandActionView();
            searchView.requestFocus();
            searchView.setQuery(searchText, true);
        }
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // As in the main list, submit reuses the change handler and then hides the
                    // keyboard.
                    onQueryTextChange(query);
                    Utils.hideKeyboard(searchView, getActivity());
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String filterString) {
                    // searchText changes only when the text reached a filter, so it matches the
                    // last filter request.
                    if (adapter != null && adapter.getFilter() != null) {
                        adapter.getFilter().filter(filterString);
                        searchText = filterString;
                    }
                    return true;
                }
            });
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.drug_list_fragment, container, false);
        ListView groupList = layout.findViewById(R.id.listViewGroups);
        // Unlike the main list, the groups are always reloaded here rather than reused, so the
        // list matches the favs table each time the view is built.
        if (!drugs.isEmpty()) {
            drugs.clear();
        }
        DB db = DB.getInstance(getActivity());
        FragmentActivity activity = getActivity();
        ArrayList<DrugGroup> groups = new ArrayList<>();

        // Comma-separated gids of the favourite drugs, read from the internal database
        InternalDBHelper internalDB = InternalDBHelper.getInstance(activity);
        SQLiteDatabase database = internalDB.database;
        String favGids;
        // With no internal database, favGids stays null, and String.format writes it into the
        // query as the text null, giving IN(null), which matches no gid.
        if (database == null) {
            favGids = null;
        } else {
            // The favs table is created inside a transaction if it does not exist yet, so the
            // query below has a table to read.
            if (!AppUtils.isTableExists(database, "favs")) {
                internalDB.database.beginTransaction();
                internalDB.database.execSQL("CREATE TABLE favs (gid BIGINT PRIMARY KEY UNIQUE NOT NULL);\n");
                internalDB.database.setTransactionSuccessful();
                internalDB.database.endTransaction();
            }
            favGids = "";
            // Try-with-resources closes the cursor even if reading a row throws.
            try (Cursor cursor = internalDB.database.query(false, "favs", null, null, null, null, null, null, null)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Each gid is appended after a comma. For example, rows 12 and 40 give
                        // ",12" and then ",12,40", and the leading comma is cut below, leaving
                        // "12,40". With no rows the string stays empty.
                        favGids = String.format("%s,%s", favGids, cursor.getString(cursor.getColumnIndex("gid")));
                    }
                }
            }
            if (favGids.endsWith(",")) {
                favGids = favGids.substring(0, favGids.length() - 1);
            }
            if (favGids.startsWith(",")) {
                favGids = favGids.substring(1);
            }
            Log.d("FAV_GIDS", favGids);
        }

        // The favourite gids go into the IN clause as text. The rest matches the main list's
        // query: one row per group, names starting with a letter first, then ordered by ix.
        String sql = String.format("SELECT g.gid, g.name, g.inn, g.atc, g.company, v.kind, availibility, refund, recipe, preg FROM g as g JOIN v as v USING (gid) JOIN g_search as g_search USING (gid) WHERE gid IN(%s) GROUP BY gid  ORDER BY CASE WHEN LOWER(SUBSTR(g.name, 1, 1)) BETWEEN 'a' AND 'z' THEN 0 ELSE 1 END, ix", favGids);
        Log.i("LOAD_FAV_DRUGS", sql);
        db.createDrugGroupFromCursor(activity, specialGids, groups, new ArrayList<DrugGroup>(), sql);
        drugs = groups;


        // A new adapter on every view creation, given true where the main list passes false.
        adapter = new DrugListAdapter(getActivity(), drugs, specialGids, true);
        groupList.setAdapter(adapter);
        if (searchView != null) {
            searchView.setQuery(searchText, true);
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until the menu is built after this request, searchView is null and the restore at the
        // end of this method is skipped.
        setHasOptionsMenu(true);

        NavigateActivity navigateActivity = (com.weldanor.libadmob.NavigateActivity) getActivity();
        if (navigateActivity != null) {
            navigateActivity.showNavigationAsArrow(false);
        }

        // Same routing as the main list: VID_QUERY, GID_QUERY and DRUG_NAME are reset after use so
        // later resumes do not repeat the navigation, while INN is applied on every resume.
        if (getArguments() != null) {
            if (getArguments().containsKey("INN")) {
                assert adapter != null;
                adapter.getFilter().filter(getArguments().getString("INN"));
            } else if (getArguments().containsKey("VID_QUERY") && getArguments().getInt("VID_QUERY") != -1) {

                // The first version returned for the vid is taken, and its gid then finds the
                // group in this fragment's adapter.
                DrugVersion version = DB.getInstance(getActivity()).loadDrugVersion(getActivity(), getArguments().getInt("VID_QUERY")).get(0);

                getArguments().putInt("VID_QUERY", -1);
                // GID_QUERY is cleared as well, so a later resume does not reopen the group
                // through the next branch.
                getArguments().putInt("GID_QUERY", -1);

                DrugGroup group = adapter.getDrugByGid(version.gid);
                adapter.getFilter().filter(group.name);
                VersionsListFragment versionsListFragment = VersionsListFragment.newInstance(group.id, group.name);
                // This list passes its own adapter to the versions list, whereas the main list
                // passes null.
                versionsListFragment.groupAdapter = adapter;
                if (navigateActivity != null)
                    navigateActivity.navigate(versionsListFragment, NavigationLevel.SECOND);
                // Then the requested version opens over its group, as a tap on its row opens it.
                if (navigateActivity != null)
                    new DrugVersionAdapterLeafletClickListener(new DrugVersionAdapter(navigateActivity), version).onClick(null);
            } else if (getArguments().containsKey("GID_QUERY") && getArguments().getInt("GID_QUERY") != -1) {

                DrugGroup group = adapter.getDrugByGid(getArguments().getInt("GID_QUERY"));

                getArguments().putInt("GID_QUERY", -1);
                adapter.getFilter().filter(group.name);
                VersionsListFragment versionsListFragment = VersionsListFragment.newInstance(group.id, group.name);
                versionsListFragment.groupAdapter = adapter;
                if (navigateActivity != null)
                    navigateActivity.navigate(versionsListFragment, NavigationLevel.SECOND);
            } else if (getArguments().containsKey("DRUG_NAME") && !getArguments().getString("DRUG_NAME").isEmpty()) {
                String filter = getArguments().getString("DRUG_NAME");
                // Exactly one match opens that group's versions list directly; any other count
                // leaves only the filtered list.
                ArrayList<DrugGroup> groups = adapter.getDrugByName(filter);

                getArguments().putString("DRUG_NAME", "");

                adapter.getFilter().filter(filter);
                if (groups.size() == 1) {
                    VersionsListFragment versionsListFragment = VersionsListFragment.newInstance(groups.get(0).id, groups.get(0).name);
                    versionsListFragment.groupAdapter = adapter;
                    if (navigateActivity != null)
                        navigateActivity.navigate(versionsListFragment, NavigationLevel.SECOND);

                } else {
                    adapter.getFilter().filter(filter);
                }
            }
        }
        if (searchView != null) {
            // Reads the favourites' own key, so the two lists keep separate search texts in
            // preferences.
            searchView.setQuery(AppUtils.getPreferencesStringValue(getActivity(), "searchTextFav", ""), true);
        }

    }

    @Override
    public void onPause() {
        // Written under searchTextFav, the key that onResume reads back.
        AppUtils.setPreferencesStringValue(getActivity(), "searchTextFav", searchText);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The query and the arguments, including the routing keys already used up, are saved only
        // once the menu has built searchView.
        if (searchView != null) {
            String filterBefore = searchView.getQuery().toString();
            outState.putString("searchTextFav", filterBefore);

            if (getArguments() != null) {
                outState.putBundle("ARGUMENTS_KEY", getArguments());
            }
        }
        super.onSaveInstanceState(outState);
    }

}
