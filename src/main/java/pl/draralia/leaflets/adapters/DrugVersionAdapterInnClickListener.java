/*
 * Handles a tap on a version's INN. Every fragment the activity's support fragment manager
 * currently holds is checked, and each drug list or favourites fragment found has its adapter
 * filtered by that INN; a null adapter there throws from requireNonNull. A new fragment of the
 * matching kind is then opened full screen at the third level, with the INN under the "INN"
 * argument key.
 */
package pl.draralia.leaflets.adapters;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.weldanor.libadmob.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.util.Objects;

import pl.draralia.leaflets.entity.DrugVersion;
import pl.draralia.leaflets.fragments.DrugListFragment;
import pl.draralia.leaflets.fragments.FavouritiesDrugsFragment;

public final class DrugVersionAdapterInnClickListener implements View.OnClickListener {
    public final DrugVersionAdapter adapter;
    public final DrugVersion version;

    public DrugVersionAdapterInnClickListener(DrugVersionAdapter adapter, DrugVersion version) {
        this.adapter = adapter;
        this.version = version;
    }

    @Override
    public final void onClick(View view) {
        boolean fromDrugList = false;
        boolean fromFavourites = false;
        for (Fragment fragment : ((NavigateActivity) adapter.context).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DrugListFragment) {
                Objects.requireNonNull(((DrugListFragment) fragment).adapter).getFilter().filter(version.inn);
                fromDrugList = true;
            } else if (fragment instanceof FavouritiesDrugsFragment) {
                Objects.requireNonNull(((FavouritiesDrugsFragment) fragment).adapter).getFilter().filter(version.inn);
                fromFavourites = true;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("INN", version.inn);
        BaseFragment fragment;
        // The drug list wins when both kinds were found, and it is also the fallback when neither
        // was found, so favourites opens only when a favourites fragment was found without a drug
        // list.
        if (fromDrugList) {
            fragment = DrugListFragment.newInstance(bundle);
        } else if (fromFavourites) {
            fragment = new FavouritiesDrugsFragment();
            fragment.setArguments(bundle);
        } else {
            fragment = DrugListFragment.newInstance(bundle);
        }
        ((NavigateActivity) adapter.context).navigate(fragment, NavigationLevel.THIRD_FULL_SCREEN);
    }
}
