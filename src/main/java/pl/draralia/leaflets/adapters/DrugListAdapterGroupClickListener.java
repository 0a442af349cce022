/*
 * Handles a tap on a drug group row. It logs two tracking events, the first with the group's name,
 * its special flag as text and the row position, the second with the name and the adapter's
 * current search query. It then opens a versions list for the group's id and name at the second
 * navigation level.
 */
package pl.draralia.leaflets.adapters;

import android.view.View;

import com.weldanor.libadmob.NavigateActivity;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.user_interface.enums.NavigationLevel;

import pl.draralia.leaflets.entity.DrugGroup;
import pl.draralia.leaflets.fragments.details_fragments.VersionsListFragment;

public final class DrugListAdapterGroupClickListener implements View.OnClickListener {
    public final DrugListAdapter adapter;
    public final DrugGroup group;
    public final int position;

    public DrugListAdapterGroupClickListener(DrugListAdapter adapter, DrugGroup group, int position) {
        this.adapter = adapter;
        this.group = group;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        TrackingApplication.trackerEvent("KlikNaLek", group.name, String.valueOf(group.special), position);
        String searchQuery = adapter.searchQuery;
        // A null search query is sent as an empty string.
        TrackingApplication.trackerEvent("KlikNaLekWyszukiwanie", group.name, searchQuery != null ? searchQuery : "");
        VersionsListFragment fragment = VersionsListFragment.newInstance(group.id, group.name);
        // The new fragment keeps a reference to the originating adapter.
        fragment.groupAdapter = adapter;
        ((NavigateActivity) adapter.activity).navigate(fragment, NavigationLevel.SECOND);
    }
}
