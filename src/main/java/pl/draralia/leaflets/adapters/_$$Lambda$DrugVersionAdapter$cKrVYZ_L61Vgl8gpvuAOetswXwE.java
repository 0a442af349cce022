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

/**
 * Filters every open list by the version's inn, then opens a list screen that receives the same
 * inn.
 */
public final /* synthetic */ class _$$Lambda$DrugVersionAdapter$cKrVYZ_L61Vgl8gpvuAOetswXwE implements View.OnClickListener {
    public final /* synthetic */ DrugVersionAdapter f$0;
    public final /* synthetic */ DrugVersion f$1;

    public /* synthetic */ _$$Lambda$DrugVersionAdapter$cKrVYZ_L61Vgl8gpvuAOetswXwE(DrugVersionAdapter drugVersionAdapter, DrugVersion drugVersion) {
        this.f$0 = drugVersionAdapter;
        this.f$1 = drugVersion;
    }

    @Override
    public final void onClick(View view) {
        DrugVersionAdapter adapter = this.f$0;
        DrugVersion version = this.f$1;
        boolean fromDrugList = false;
        boolean fromFavourites = false;
        // Every attached DrugListFragment or FavouritiesDrugsFragment is filtered. Each must
        // already have its adapter, because requireNonNull throws NullPointerException otherwise.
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
        // The target fragment reads the inn under the key "INN".
        bundle.putString("INN", version.inn);
        BaseFragment fragment;
        // DrugListFragment wins when both kinds were found. When neither was found, a drug list is
        // opened as well.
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
