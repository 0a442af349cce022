/*
 * Inflates the recommended_item_draralia layout into this LinearLayout and exposes its icon, name
 * and caption views as public fields for callers to fill. RecommendedItemData describes one entry:
 * a package name plus a drawable id and two string resource ids, which RecommendedListViewDraralia
 * turns into a row.
 */
package com.draralia.libmedntseries.recommended;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.draralia.leaflets.R;

public class RecommendedItemDraralia extends LinearLayout {

	public static class RecommendedItemData {
		public String appPackageName;
		public int iconSource;
		public int appName;
		public int appDesc;
	}


	public ImageView icon;
	public TextView tvName;
	public TextView tvCaption;

	public RecommendedItemDraralia(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null)
		inflater.inflate(R.layout.recommended_item_draralia, this);
		icon = this.findViewById(R.id.ivIcon);
		tvName = this.findViewById(R.id.tvNameApp);
		tvCaption = this.findViewById(R.id.tvCaption);
	}

	public void setTextColor(int color) {
		tvName.setTextColor(color);
		tvCaption.setTextColor(color);
	}
}
