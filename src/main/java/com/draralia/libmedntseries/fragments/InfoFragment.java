/*
 * Builds an information screen of buttons and routes each tap. onCreateView attaches this fragment
 * as listener to each button the layout has, hides the contact button and, for one application
 * kind, shows the app version. In onClick, most taps build a destination fragment that the host
 * activity's navigate shows at the second navigation level. Update and rate act in place, and the
 * description tap is forwarded to onUnknownButtonListener.
 */
package com.draralia.libmedntseries.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.AboutFragment;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.ExplainsFragment;
import com.weldanor.utils.user_interface.fragments.SimpleViewFragment;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import pl.draralia.leaflets.R;

public class InfoFragment extends BaseFragment  implements View.OnClickListener {

    /**
     * Receives clicks of the description button; while it is null those taps do nothing.
     */
    public View.OnClickListener onUnknownButtonListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.info_fragment, container, false);
		Button bAbout = view.findViewById(R.id.bAbout);
		Button bUpdate = view.findViewById(R.id.bUpdate);
		Button bLicense = view.findViewById(R.id.bLicense);
		Button bDesc = view.findViewById(R.id.bDescr);
		Button bExplains = view.findViewById(R.id.bExplains);
		Button bContact = view.findViewById(R.id.bContact);
		final Button bRate = view.findViewById(R.id.bRate);
		final Button bRecommended = view.findViewById(R.id.bRecommended);

		// findViewById returns null when the layout lacks an id, so listeners go only on buttons
		// that exist.
		if (bAbout != null)
			bAbout.setOnClickListener(this);
		if (bUpdate != null)
			bUpdate.setOnClickListener(this);
		if (bDesc != null)
			bDesc.setOnClickListener(this);
		if (bExplains != null)
			bExplains.setOnClickListener(this);
		if (bContact != null) {
			bContact.setOnClickListener(this);
			// The contact button gets a listener but is hidden, so its case in onClick runs only
			// if other code shows it again.
			bContact.setVisibility(View.GONE);
		}
		if (bRate != null)
			bRate.setOnClickListener(this);
		if (bRecommended != null)
			bRecommended.setOnClickListener(this);
		if (bLicense != null)
			bLicense.setOnClickListener(this);

		// The version label is filled only for this application kind, as the versionText string, a
		// space, then the app version.
		if(com.weldanor.libsendnoitem.AppUtils.isApp(getActivity(), UpdateUtils.Application.PRODUCTS)) {
			final String fullAppVersion = String.format("%s %s", getString(R.string.versionText), com.weldanor.libsendnoitem.AppUtils.getAppVersion(getActivity()));
			((TextView) view.findViewById(R.id.appVersionA)).setText(fullAppVersion);
		}

		return view;
	}

	@Override
	public void onClick(View view) {
		// Stays null for actions that open no screen, which skips navigation at the end.
		BaseFragment fragment = null;
		switch (view.getId()) {
			case R.id.bAbout: {
				DataBase dataBase = DataBase.getInstance(getActivity());
				int version = (dataBase != null) ? dataBase.getVersion(getActivity()) : 0;
				// The cast to long comes before multiplying by 1000, so second counts above
				// 2,147,483 do not overflow int.
				final CharSequence dateVersion = (version == 0) ? null : DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(((long)version) * 1000L));
				if(dataBase != null) {
					// This application kind gets an empty extra text, while the other branch
					// passes null when cfg is missing or the query fails.
					if (com.weldanor.libsendnoitem.AppUtils.isApp(getActivity(), UpdateUtils.Application.ICD9))
						fragment = AboutFragment.newInstance(dataBase.getVersion(getActivity()), dataBase.getRefundDate(getActivity()), "");
					else {
						int versionDB = dataBase.getVersion(getActivity());
						String refundDate = dataBase.getRefundDate(getActivity());
						FragmentActivity activity = getActivity();

						final boolean isExtraTextExists = dataBase.isTableExists("cfg");
						String extraText = null;

						if(isExtraTextExists) {
							try {
								extraText = dataBase.executeQueryForString("SELECT MAX(val) FROM cfg WHERE key='extra_text'");
							} catch (Throwable e) {
								// A failed query is logged and reported to Sentry with the SQL
								// attached, and the about screen still opens without extra text.
								Log.w(DataBase.class.getName(), "Version number error", e);
								HashMap<String, String> map = new HashMap<>();
								map.put("SELECT", "SELECT MAX(val) FROM cfg WHERE key='extra_text'");
								SentryUtils.logSentryDefaultError(activity, e, "Błąd bazy danych", "Błąd pobierania tekstu",
										map);
							}
						}

						fragment = AboutFragment.newInstance(versionDB, refundDate, extraText);
					}
				}
			} break;
			case R.id.bUpdate: {
				Utils.doUpdate(getActivity());
			} break;
			case R.id.bDescr: {
				if (onUnknownButtonListener != null)
					onUnknownButtonListener.onClick(view);
			} break;
			case R.id.bExplains: {
				// The contact case below opens this same layout.
				fragment = new ExplainsFragment();
				Bundle args = new Bundle();
				fragment.setArguments(args);
				args.putInt("VIEW_KEY", R.layout.f_explains_draralia);
			} break;
			case R.id.bContact: {
				fragment = new ExplainsFragment();
				Bundle args = new Bundle();
				fragment.setArguments(args);
				args.putInt("VIEW_KEY", R.layout.f_explains_draralia);
			} break;
			case R.id.bRate: {
				// The cast requires the host to be an AppCompatActivity.
				AppUtils.showRateDialog((AppCompatActivity)getActivity(), getString(R.string.app_name));
			} break;
			case R.id.bRecommended: {
				fragment = new RecommendedFragment();
			} break;
			case R.id.bLicense: {
				fragment = SimpleViewFragment.newInstance(R.layout.l_licence_draralia);
			} break;
			default: {
				Log.e(InfoFragment.class.getName(), "Invalid view");
			} break;
		}

		if(fragment != null)
			getActivityBase().navigate(fragment, NavigationLevel.SECOND);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast requires the host to be a NavigateActivity.
		if(getActivity() != null)
			((NavigateActivity) getActivity()).showNavigationAsArrow(false);
	}


}
