/*
 * Menu click handler that opens a SendNoItemFragment preset with the DRUG item type and pushes it
 * through the hosting activity's navigation at the second level. The handler keeps the drug list
 * fragment it serves and reads that fragment's activity on each click.
 */
package pl.draralia.leaflets.fragments;

import android.os.Bundle;
import android.view.MenuItem;

import com.weldanor.libadmob.NavigateActivity;
import com.weldanor.libsendnoitem.NoItemTypes;
import com.weldanor.libsendnoitem.SendNoItemFragment;
import com.weldanor.utils.user_interface.enums.NavigationLevel;

public final class DrugListFragmentNoDrugListener implements MenuItem.OnMenuItemClickListener {
    public final DrugListFragment drugListFragment;

    public DrugListFragmentNoDrugListener(DrugListFragment drugListFragment) {
        this.drugListFragment = drugListFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ITEM_TYPE", NoItemTypes.DRUG);
        SendNoItemFragment sendNoItemFragment = new SendNoItemFragment();
        sendNoItemFragment.setArguments(bundle);
        // A detached fragment has no activity, so the navigation is skipped and the click has no
        // visible effect.
        if (drugListFragment.getActivity() != null) {
            ((NavigateActivity) drugListFragment.getActivity()).navigate(sendNoItemFragment, NavigationLevel.SECOND);
        }
        return false;
    }
}
