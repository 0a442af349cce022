/*
 * Adapts a list of string maps to indication rows. Each map supplies name and description text
 * plus an onlyBorder flag. When the flag is set, the name is styled as a bordered info button.
 * Otherwise indicID holds a color resource id that becomes the name's background.
 */
package com.weldanor.utils.user_interface.simple_adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldanor.libsendnoitem.AppUtils;
import com.weldanor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import pl.draralia.leaflets.R;

public class IndicationAdapter extends BaseAdapter {
	
	public final ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so every adapter uses the inflater from the most recently constructed one.
	 */
	public static LayoutInflater inflater;
	public IndicationAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map; row data is read from the data list.
		return position;
	}

    @Override
	public long getItemId(int position) {
		return position;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A row styled as an info button is not reused, since only a new row has the plain look.
		if (vi == null || vi.getTag() != null)
			vi = inflater.inflate(R.layout.indication_list_item, null);

		TextView indicName = vi.findViewById(R.id.indicationItemName);
		TextView indicDescr = vi.findViewById(R.id.indicationItemDescr);

		HashMap<String, String> item = data.get(position);
		
		indicName.setText(item.get("indicName"));
		indicDescr.setText(item.get("indicDescr"));

		// Boolean.valueOf gives true only for "true" in any letter case, and a missing key gives
		// false.
		boolean infoButon = Boolean.valueOf(item.get("onlyBorder"));

		// Other rows need indicID as a decimal resource id, since Integer.parseInt throws on a
		// missing or non-numeric value.
		if(infoButon){
            // The one-argument setTextAppearance exists from API 23 (M); older versions use the
            // Context overload.
            if(Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.M))
			    indicName.setTextAppearance(R.style.InfoButton);
            else
                indicName.setTextAppearance(vi.getContext(), R.style.InfoButton);
			indicName.setBackgroundResource(R.drawable.info_button_background);
			LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			margins.setMargins(AppUtils.dpToPxInt(36), 0, AppUtils.dpToPxInt(36), AppUtils.dpToPxInt(8));
			indicName.setLayoutParams(margins);
			indicName.setPadding(AppUtils.dpToPxInt(8),AppUtils.dpToPxInt(8),AppUtils.dpToPxInt(8), AppUtils.dpToPxInt(8));
			vi.setTag(Boolean.TRUE);
		} else
            indicName.setBackgroundColor(ContextCompat.getColor(vi.getContext(), Integer.parseInt(item.get("indicID"))));

		return vi;
	}


}
