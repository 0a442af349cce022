/*
 * Builds an explanation screen from a layout id passed in the arguments and fills its tables from
 * the embedded database. createPaymentsList reads the payment levels and adds one row per level,
 * coloured through PaymentsLevel. For two of the layouts, loadIndicationsFromDB also reads the
 * indications and maps each id to a colour resource through getIndicationColor. Rows are made with
 * IndicationAdapter.getView and added straight to a TableLayout, so every row exists as a view at
 * once. onCreateView and onResume adjust the navigation arrow in drug-base leaflet apps.
 */
package com.weldanor.utils.user_interface.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentActivity;

import com.weldanor.libsendnoitem.AppUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.PaymentsLevel;
import com.weldanor.utils.user_interface.simple_adapters.IndicationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.draralia.leaflets.R;

/**
 * Class creates "explains" fragment. 
 * Use different content views.
 */
public class ExplainsFragment extends SimpleViewFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Bundle args = getArguments();
	    // Without arguments no layout id is known, so no view is created.
	    if (args == null) {
	        return null;
	    }
	    final int defaultContentView = args.getInt("VIEW_KEY");
	    // Get view id from arguments
	    final int extractedContentView = getArguments().getInt("VIEW_KEY", defaultContentView);

		View view = inflater.inflate(extractedContentView, container, false);

		// These two layouts get filled payment markers plus the indication table. The draralia layout
		// gets border-only payment markers and no indications.
		if(extractedContentView == R.layout.f_explains || extractedContentView == R.layout.f_availability_categories) {
			createPaymentsList(view, getActivity(), false);

			final Activity act = getActivity();
			final TableLayout indicationList = view.findViewById(R.id.indicationList);
			// Layouts without an indication table skip the database query.
			if(indicationList != null) {

				final ArrayList<HashMap<String, String>> data = this.loadIndicationsFromDB(act);

				final IndicationAdapter adapter = new IndicationAdapter(act, data);
				
				final FragmentActivity fact = this.getActivity();
			
				if(fact != null) { 
					// On tablets in drug-base leaflet apps, the navigation arrow is hidden as soon
					// as the table is built.
					if(Utils.isTablet(act) && AppUtils.isDrugBaseLeaflets(act)) {
						((NavigateActivity) fact).showNavigationAsArrow(false);
					}
				}
				
				for (int i = 0; i < adapter.getCount(); i++) {
					View convertView = adapter.getView(i, null, null);
					indicationList.addView(convertView);
				}
			}
		}
		else if(extractedContentView == R.layout.f_explains_draralia) {
			createPaymentsList(view, getActivity(), true);
		}
		// The keyboard is hidden for every layout, including layouts that match neither branch.
		Utils.hideKeyboard(view, getActivity());
		
		return view;
	}

	private ArrayList<HashMap<String, String>> loadIndicationsFromDB(final Activity act) {
		final DB db = DB.getInstance(act);
		Log.i("INDICATIONS", "loadIndicationsFromDB");
		final ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

		// Rows are appended in the query's id order, so the indication table follows ascending id.
		final String indicationsSQL = "SELECT status.id, status.name, status.descr FROM xp as status ORDER BY status.id";
		Log.d("INDICATIONS", indicationsSQL);
		try (Cursor cursor = db.execute(act, indicationsSQL)) {
			cursor.moveToFirst();
			// The cursor is walked by hand. moveToNext is needed on every path, including the
			// skipped rows, or the loop never ends.
			while (!cursor.isAfterLast()) {
				final int id = cursor.getInt(0);
				final String name = cursor.getString(1);
				String descr = cursor.getString(2);
				// rows without a name are skipped
				if(name.isEmpty()) {
					cursor.moveToNext();
					continue;
				}
				// Empty descriptions are shown as the noDescr string instead.
				if(descr.isEmpty()) {
					descr = act.getString(R.string.noDescr);
				}
				final HashMap<String, String> hashMap = new HashMap<String, String>();
				// indicID carries a colour resource id, not the database id. For example, id 17
				// stores R.color.indic_color_17, and any unlisted id stores indic_color_default.
				hashMap.put("indicID", String.valueOf(getIndicationColor(id)));
				hashMap.put("indicName", name);
				hashMap.put("indicDescr", descr);
				data.add(hashMap);
				cursor.moveToNext();
			}
		}
		return data;
	}

	/**
	 * Each listed indication id gets its own colour resource, and every other id falls back to
	 * indic_color_default.
	 */
	private static int getIndicationColor(final int indicationId) {
		switch (indicationId) {
			case 10:
				return R.color.indic_color_10;
			case 17:
				return R.color.indic_color_17;
			case 18:
				return R.color.indic_color_18;
			case 19:
				return R.color.indic_color_19;
			case 20:
				return R.color.indic_color_20;
			case 3887712:
				return R.color.indic_color_3887712;
			case 4942681:
				return R.color.indic_color_4942681;
			case 6491370:
				return R.color.indic_color_6491370;
			case 6491371:
				return R.color.indic_color_6491371;
			case 10563193:
				return R.color.indic_color_10563193;
			case 26389095:
				return R.color.indic_color_26389095;
			case 12061453:
				return R.color.indic_color_12061453;
			case 20088171:
				return R.color.indic_color_20088171;
			case 26558240:
				return R.color.indic_color_26558240;
			default:
				return R.color.indic_color_default;
		}
	}
	
	public static void createPaymentsList(final View view, final Activity act, final boolean onlyBorder) {
		final TableLayout paymentsList = view.findViewById(R.id.paymentsList);
		if(paymentsList != null) {
			final DataBase dataBase = DataBase.getInstance(null);
			final String paymentDescriptionSQL = "SELECT xs.id, xs.name, xs.descr FROM xs ORDER BY xs.id";
			Log.d("PRICE_DESCR", paymentDescriptionSQL);
			final Map<String, String> payments = new HashMap<String, String>();
			final SQLiteDatabase db = dataBase.db;
			// If the database is missing or closed, the map stays empty and no payment rows are
			// added.
			if(db != null && db.isOpen()) {
				try (Cursor cursor = dataBase.db.rawQuery(paymentDescriptionSQL, null)) {
					if(cursor.getCount() > 0) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							// Rows are keyed by name, so a repeated name keeps only its last
							// description. The rows later follow HashMap iteration order, not the
							// query's id order.
							payments.put(cursor.getString(1), cursor.getString(2));
							cursor.moveToNext();
						}
					}
				}
			}

			final ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			// create the HashMap for each PaymentLevel
			for (final Map.Entry<String, String> entry : payments.entrySet()) {
				final HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("indicName", entry.getKey());
				hashMap.put("indicDescr", entry.getValue());
				final PaymentsLevel paymentsLevel = PaymentsLevel.getPaymentLevelByName(entry.getKey());
				// The colour comes from the payment level that matches the row's name. onlyBorder
				// is stored as "true" or "false" for the adapter.
				hashMap.put("indicID", String.valueOf(paymentsLevel.getColorId()));
				hashMap.put("onlyBorder", String.valueOf(onlyBorder));

				data.add(hashMap);
			}
			
			final IndicationAdapter adapter = new IndicationAdapter(act, data);
	
			// getView is called with no recycled view and no parent, so each row gets a fresh
			// view.
			for (int i = 0; i < adapter.getCount(); i++) {
				final View convertView = adapter.getView(i, null, null);
				paymentsList.addView(convertView);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// In drug-base leaflet apps, phones show the navigation as an arrow and tablets don't.
		final NavigateActivity base = (NavigateActivity) this.getActivity();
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
