/*
 * Shows every drug group from the database in a searchable list and sends incoming arguments on to
 * a specific group or version. onCreate fills specialGids. onCreateView loads the groups into
 * drugs and builds the adapter, each only once. The menu's SearchView passes its text to the
 * adapter's filter and keeps it in searchText. onResume checks the arguments in a fixed order
 * (INN, VID_QUERY, GID_QUERY, DRUG_NAME), acts on the first that applies and then restores the
 * last query from preferences; onPause writes searchText back to those preferences.
 */
package pl.draralia.leaflets.fragments;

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
import pl.draralia.leaflets.entity.DrugGroup;
import pl.draralia.leaflets.entity.DrugVersion;
import pl.draralia.leaflets.fragments.details_fragments.VersionsListFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class DrugListFragment extends BaseFragment {

    /**
     * Assigned in onCreateOptionsMenu, so it is null until the menu exists; the uses in
     * onCreateView, onResume and onSaveInstanceState check for that.
     */
    public SearchView searchView;
    /**
     * onCreateView builds it only when null, so a recreated view reattaches this same adapter
     * instead of building a new one.
     */
    public DrugListAdapter adapter;
    /**
     * Assigned only by the query listener, and only when the text was handed to a filter; onPause
     * writes it to preferences under searchText.
     */
    public String searchText;
    /**
     * Filled on the first onCreateView; while it is non-empty, later view creations skip the
     * database query.
     */
    public ArrayList<DrugGroup> drugs = new ArrayList<>();
    /**
     * Final, so onCreate refills this same set in place; this instance is the one handed to the
     * database load and to the adapter.
     */
    public final Set<Integer> specialGids = new HashSet<>();

    /**
     * The arguments carry the routing keys that onResume reads: INN, VID_QUERY, GID_QUERY and
     * DRUG_NAME.
     */
    public static DrugListFragment newInstance(Bundle arguments) {
        DrugListFragment drugListFragment = new DrugListFragment();
        drugListFragment.setArguments(arguments);
        return drugListFragment;
    }

    public DrugListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first so that gids from an earlier call on this instance do not remain in the
        // set.
        specialGids.clear();
        specialGids.addAll(DB.getInstance(getActivity()).getSpecialGids(getActivity()));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.emptymenu, menu);
        inflater.inflate(R.menu.detailed_search, menu);
        MenuItem noDrugItem = menu.findItem(R.id.noDrugButt);
        MenuItem resetSearchItem = menu.findItem(R.id.resetSearchButt);
        MenuItem searchItem = menu.findItem(R.id.svSearch);
        noDrugItem.setVisible(true);
        noDrugItem.setOnMenuItemClickListener(new DrugListFragmentNoDrugListener(this));
        resetSearchItem.setVisible(true);
        resetSearchItem.setOnMenuItemClickListener(new DrugListFragmentResetSearchListener(this));
        searchView = (SearchView) searchItem.getActionView();
        searchItem.setVisible(true);
        // A non-empty query from before the menu was rebuilt is put back: the item is expanded and
        // the text is set with submit true.
        if (searchText != null && !searchText.isEmpty()) {
            searchItem.expandActionView();
            searchView.requestFocus();
            searchView.setQuery(searchText, true);
        }
        if (adapter != null) {
            adapter.search = searchItem;
        }
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit reuses the change handler, so both filter the same way; only submit
                    // also hides the keyboard.
                    onQueryTextChange(query);
                    Utils.hideKeyboard(searchView, getActivity());
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String filterString) {
                    // searchText is updated only after the text was passed to a filter, so it
                    // matches the last filter request.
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
        // Only the first view creation queries the database; later creations reuse the list kept
        // in drugs.
        if (drugs.isEmpty()) {
            DB db = DB.getInstance(getActivity());
            ArrayList<DrugGroup> groups = new ArrayList<>();
            // GROUP BY gid leaves one row per group. Names whose lowercase first letter lies
            // between 'a' and 'z' come first, others after, for example "apap" and "zyrtec" before
            // "2-drug". Within each block rows are ordered by ix.
            String sql = "SELECT g.gid, g.name, g.inn, g.atc, g.company, v.kind, availibility, refund, recipe, preg FROM g as g JOIN v as v USING (gid)  JOIN g_search as g_search USING (gid) GROUP BY gid  ORDER BY CASE WHEN LOWER(SUBSTR(g.name, 1, 1)) BETWEEN 'a' AND 'z' THEN 0 ELSE 1 END, ix ";
            Log.i("LOAD_ALL_DRUGS", sql);
            // The groups list passed in here is then kept as drugs.
            db.createDrugGroupFromCursor(getActivity(), specialGids, groups, new ArrayList<DrugGroup>(), sql);
            drugs = groups;
        }

        if (adapter == null) {
            adapter = new DrugListAdapter(getActivity(), drugs, specialGids, false);
        }
        groupList.setAdapter(adapter);
        // When the menu already exists, the kept query is set again with submit true, which runs
        // the filter through the listener.
        if (searchView != null) {
            searchView.setQuery(searchText, true);
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until the menu is built after this request, searchView is null and the restore at the
        // end of this method does nothing.
        setHasOptionsMenu(true);

        NavigateActivity navigateActivity = (com.weldanor.libadmob.NavigateActivity) getActivity();
        if (navigateActivity != null) {
            navigateActivity.showNavigationAsArrow(false);
        }

        // Each routing key is used once: after use, the branches reset VID_QUERY and GID_QUERY to
        // -1 and DRUG_NAME to an empty string, values their own conditions reject, so later
        // resumes do not navigate again. INN is not reset, so each resume applies that filter
        // again.
        if (getArguments() != null) {
            if (getArguments().containsKey("INN")) {
                assert adapter != null;
                adapter.getFilter().filter(getArguments().getString("INN"));
            } else if (getArguments().containsKey("VID_QUERY") && getArguments().getInt("VID_QUERY") != -1) {

                // The first version returned for the requested vid is taken, and its gid then
                // finds the group in the adapter.
                DrugVersion version = DB.getInstance(getActivity()).loadDrugVersion(getActivity(), getArguments().getInt("VID_QUERY")).get(0);

                // GID_QUERY is cleared as well; otherwise a later resume would fall through to the
                // GID_QUERY branch and reopen the group.
                getArguments().putInt("VID_QUERY", -1);
                getArguments().putInt("GID_QUERY", -1);

                DrugGroup group = adapter.getDrugByGid(version.gid);
                // Filters the list behind the pushed screens by the group's name.
                adapter.getFilter().filter(group.name);
                // Pushes the versions list at SECOND, then the requested version opens over it.
                VersionsListFragment versionsListFragment = VersionsListFragment.newInstance(group.id, group.name);
                // This list gives the versions list no adapter, whereas the favourites list passes
                // its own.
                versionsListFragment.groupAdapter = null;
                if (navigateActivity != null)
                    navigateActivity.navigate(versionsListFragment, NavigationLevel.SECOND);
                // As a tap on its row opens it.
                if (navigateActivity != null)
                    new DrugVersionAdapterLeafletClickListener(new DrugVersionAdapter(navigateActivity), version).onClick(null);
            } else if (getArguments().containsKey("GID_QUERY") && getArguments().getInt("GID_QUERY") != -1
                    // A shortcut may name a drug that a newer database no longer holds.
                    && adapter.getDrugByGid(getArguments().getInt("GID_QUERY")) != null) {

                DrugGroup group = adapter.getDrugByGid(getArguments().getInt("GID_QUERY"));

                getArguments().putInt("GID_QUERY", -1);
                adapter.getFilter().filter(group.name);
                VersionsListFragment versionsListFragment = VersionsListFragment.newInstance(group.id, group.name);
                versionsListFragment.groupAdapter = null;
                if (navigateActivity != null)
                    navigateActivity.navigate(versionsListFragment, NavigationLevel.SECOND);
            } else if (getArguments().containsKey("DRUG_NAME") && !getArguments().getString("DRUG_NAME").isEmpty()) {
                String filter = getArguments().getString("DRUG_NAME");
                // Matches are looked up before filtering. For example, a name matching exactly one
                // group opens that group's versions list, while two matches leave the user on the
                // filtered list.
                ArrayList<DrugGroup> groups = adapter.getDrugByName(filter);

                getArguments().putString("DRUG_NAME", "");

                adapter.getFilter().filter(filter);
                if (groups.size() == 1) {
                    VersionsListFragment versionsListFragment = VersionsListFragment.newInstance(groups.get(0).id, groups.get(0).name);
                    versionsListFragment.groupAdapter = null;
                    if (navigateActivity != null)
                        navigateActivity.navigate(versionsListFragment, NavigationLevel.SECOND);

                } else {
                    adapter.getFilter().filter(filter);
                }
            }
        }
        if (searchView != null) {
            // Restores the query that onPause stored in preferences, with submit true so the
            // listener filters the list; if nothing is stored, the default is an empty string.
            searchView.setQuery(AppUtils.getPreferencesStringValue(getActivity(), "searchText", ""), true);
        }

    }

    @Override
    public void onPause() {
        // Stored before super.onPause; onResume reads it back under the same key.
        AppUtils.setPreferencesStringValue(getActivity(), "searchText", searchText);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The query and the arguments, including which routing keys are already used up, are saved
        // only once the menu has built searchView.
        if (searchView != null) {
            String filterBefore = searchView.getQuery().toString();
            outState.putString("searchText", filterBefore);

            if (getArguments() != null) {
                outState.putBundle("ARGUMENTS_KEY", getArguments());
            }
        }
        super.onSaveInstanceState(outState);
    }

}
