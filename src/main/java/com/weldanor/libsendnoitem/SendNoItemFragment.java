/*
 * Shows a form for the name of a missing item and an optional email, and sends them when the
 * button is tapped. The tap handler validates both fields. It then starts SendNoItem with the item
 * type stored under "ITEM_TYPE" in the fragment arguments and the resolved request address.
 * onResume sets the navigation arrow on the hosting NavigateActivity.
 */
package com.weldanor.libsendnoitem;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import org.apache.commons.lang3.StringUtils;

import pl.draralia.leaflets.R;

public class SendNoItemFragment extends BaseFragment {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.add_new_item, container, false);


		final EditText emailEdit = rootView.findViewById(R.id.newDrugEmail);
		final EditText nameEdit = rootView.findViewById(R.id.newDrugName);
		final Button button = rootView.findViewById(R.id.newDrugButton);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				if(nameEdit.getText().toString().isEmpty()){
					Toast.makeText(getActivity(), getString(R.string.writeNoDrugName), Toast.LENGTH_SHORT).show();
				}else if (!StringUtils.isEmpty(emailEdit.getText()) && (!Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString()).matches() || emailEdit.getText().toString().substring(emailEdit.getText().toString().indexOf(".")).length() < 2)){
					Toast.makeText(getActivity(), getString(R.string.validEmail), Toast.LENGTH_SHORT).show();
				}else{
					String email = "";
					// The email stays "" when the field is empty, which tells SendNoItem to omit
					// it.
					if(emailEdit.getText() != null && !emailEdit.getText().toString().isEmpty()){
						email = emailEdit.getText().toString();
					}
					// Without arguments nothing is sent. The stored type must be a NoItemTypes
					// value.
					if(getArguments() != null )
						new SendNoItem(getActivity(), nameEdit.getText().toString(), (NoItemTypes) getArguments().getSerializable("ITEM_TYPE"), email).execute(new String[]{UpdateUtils.resolveAddress("https://api.noitem" +
                                ".example/drwidget/mobile_request.php")});
					// The keyboard is hidden after any valid input, whether or not a request was
					// started.
					Utils.hideKeyboard(rootView, getActivity());
				}

			}
		});


		return rootView;
	}

    @Override
    public void onResume() {
        NavigateActivity navAct = ((NavigateActivity)getActivity());
        // The arrow is shown on phones only. The null check covers a fragment that has no
        // activity.
        if(navAct!=null) navAct.showNavigationAsArrow(!Utils.isTablet(getActivity()));
        super.onResume();
    }
}
