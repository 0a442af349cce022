/*
 * A three-button navigation bar inflated from R.layout.navigation_bar that turns each button click
 * into a new fragment and passes it to the Navigable listener at NavigationLevel.FIRST. The
 * listener is set after construction through setNavigateListener; until then clicks create a
 * fragment and discard it.
 */
package pl.draralia.leaflets.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.interfaces.Navigable;

import pl.draralia.leaflets.R;
import pl.draralia.leaflets.fragments.DrugListFragment;
import pl.draralia.leaflets.fragments.FavouritiesDrugsFragment;
import pl.draralia.leaflets.fragments.InfoFragmentDraralia;

public class NavigationBarView extends LinearLayout implements View.OnClickListener{

	public Navigable navigateListener = null;
	public Button bSearch;
	public Button bFav;
	public Button bInfo;
	
	public NavigationBarView(Context context) {
		super(context, null);
		inflate(context, R.layout.navigation_bar, this);
		
		bSearch = (Button) findViewById(R.id.bSearch);
		bFav = (Button) findViewById(R.id.bFavourities);
		bInfo = (Button) findViewById(R.id.bInfo);
		
		bSearch.setOnClickListener(this);
		bFav.setOnClickListener(this);
		bInfo.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		BaseFragment f;
		// Views are matched by identity, so only the three buttons bound in the constructor are
		// accepted; any other view throws.
		if(v==bSearch){
			f = new DrugListFragment();
		}
		else if(v==bFav){
			f = new FavouritiesDrugsFragment();
		}
		else if(v==bInfo){
			f = new InfoFragmentDraralia();
		}
		else{
			throw new IllegalArgumentException("Action not found !!!");
		}
		
		if(f!=null && navigateListener!=null){
			// A fresh fragment is built on every click, even when the same button is pressed
			// twice.
			navigateListener.navigate(f, NavigationLevel.FIRST, true);
		}
	}

	public void setNavigateListener(Navigable navigateListener){
		this.navigateListener = navigateListener;
	}
}
