/*
 * Shows the app version line on the about screen, and for most applications also the database
 * version date. newInstance turns the database version, given in seconds, into a yyyy-MM-dd date
 * and stores it in the arguments with the refund version and an extra key. onActivityCreated runs
 * BaseFragment's setup first, then reads these values back, builds one line of text and puts it
 * into the view found in onCreateView. Failures while building the text are logged and reported
 * with whichever argument values exist, and onResume sets the navigation arrow by device type.
 */
package com.weldanor.utils.user_interface.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldanor.libsendnoitem.AppUtils;
import com.weldanor.utils.AppSeries;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import pl.draralia.leaflets.R;

public class AboutFragment extends BaseFragment {

	public TextView tvAppVer;

	public static AboutFragment newInstance(final int dbVersion, final String versionRefund, final String extraKey) {
		final SimpleDateFormat formatterInternal = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// The long literal makes the product a long, so large second counts don't overflow int.
		// For example, 86400 becomes 86,400,000 ms, one day past the epoch, and is formatted in
		// the device's default time zone.
		final Date date = new Date(dbVersion * 1000l);
		final String dbVersionString = formatterInternal.format(date);

		final AboutFragment instance = new AboutFragment();

		final Bundle args = new Bundle();
		args.putString("DB_VERSION_KEY", dbVersionString);
		args.putString("REFUND_KEY", versionRefund);
		args.putString("EXTRA_KEY", extraKey);
		instance.setArguments(args);

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.about_layout, container, false);
        tvAppVer = view.findViewById(R.id.tvAppVer);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Bundle args = this.getArguments();
		// Without arguments holding the date key, the version line isn't filled at all.
		if(args != null && args.containsKey("DB_VERSION_KEY")) {
			String dbVersionString = args.getString("DB_VERSION_KEY");
			final String versionRefund = args.getString("REFUND_KEY");
			final String extraKey = args.getString("EXTRA_KEY");

			final UpdateUtils.Application application = UpdateUtils.Application.fromContext(getActivity());
			// The refund suffix is added only when a refund version is given and the running
			// application supports refunds.
			if(StringUtils.isNotBlank(versionRefund) && dbVersionString != null && application.hasRefund()) {
				dbVersionString = dbVersionString.concat(this.getString(R.string.compatibleWithRefundListForDay)).concat(" ").concat(versionRefund);
			}

			if(StringUtils.isNotBlank(extraKey) && dbVersionString != null) {
				dbVersionString = dbVersionString.concat("\n").concat(extraKey);
			}

			try {
				String appVer = AppUtils.getAppVersion(getActivity());

				String title;

				// This one application shows only the app version, without the database date.
				if (AppUtils.isApp(getActivity(), UpdateUtils.Application.CECHA_BOBASA)) {
					title = getString(R.string.app_version_short, appVer);
				}
				else {
					title = getString(R.string.app_version, appVer, dbVersionString);
				}

                // Applications of the DR_WIDGET series never get the version line shown.
                if (StringUtils.isNotBlank(title) && application.getAppSeries() != AppSeries.DR_WIDGET) {
					tvAppVer.setText(title);
					tvAppVer.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Log.e(AboutFragment.class.getName(), "version number exception", e);
				final HashMap<String, String> params = new HashMap<String, String>();
				// Only the values that were present go into the report, so the map can be empty.
				if(dbVersionString != null) {
					params.put("wersja bazy", dbVersionString);
				}
				if(versionRefund != null) {
					params.put("wersja refundacji", versionRefund);
				}
				if(extraKey != null) {
					params.put("dodatkowy klucz", extraKey);
				}

				SentryUtils.logSentryDefaultError(getActivity(), e,  "Błąd bazy danych", "Błąd wersji bazy", params);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		NavigateActivity base = (NavigateActivity) getActivity();
		// In drug-base leaflet apps, phones show the navigation as an arrow and tablets don't.
		if(AppUtils.isDrugBaseLeaflets(getActivity()) && base != null) {
			if(Utils.isTablet(getActivity())) {
				base.showNavigationAsArrow(false);
			}
			else {
				base.showNavigationAsArrow(true);
			}
		}
	}
}
