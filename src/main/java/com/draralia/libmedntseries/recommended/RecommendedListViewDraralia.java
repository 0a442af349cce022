/*
 * Builds a scrolling list of recommended apps: a vertical LinearLayout inside this ScrollView
 * holds an HTML-formatted title, then one RecommendedItemDraralia row per entry of the shared
 * static recommendedApps list. The running app's own package is left out. Tapping a row sends a
 * market details intent for that package. The list is read only in the constructor, so entries
 * must be added before a view is built, and later entries appear only in views built afterwards.
 */
package com.draralia.libmedntseries.recommended;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldanor.libsendnoitem.AppUtils;
import com.weldanor.utils.TrackingApplication;

import java.util.ArrayList;
import java.util.List;

import pl.draralia.leaflets.R;

public class RecommendedListViewDraralia extends ScrollView {

	/**
	 * Shared by every instance; rows appear in list order.
	 */
	public final static List<RecommendedItemDraralia.RecommendedItemData> recommendedApps = new ArrayList<>();

	public LinearLayout content = null;
	public TextView title;

	public RecommendedListViewDraralia(Context context) {
		super(context);
		TrackingApplication.trackerReport(context, this, "");

		content = new LinearLayout(getContext());
		content.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.setOrientation(LinearLayout.VERTICAL);
		addView(content);

		title = new TextView(getContext());
		final String titleStr = context.getString(R.string.lookAtOtherDrWidgetApps);
		AppUtils.setTextFormHtml(title, titleStr);
		content.addView(title);
		// Padding is 15 raw pixels on each side, not dp.
		title.setPadding(15, 15, 15, 15);
		// White text suits the fixed blue background set below; setTextColorResource can replace
		// it.
		title.setTextColor(Color.WHITE);

		final String packageName = context.getPackageName();
		for (final RecommendedItemDraralia.RecommendedItemData data : recommendedApps) {
			// Skip the entry for the running app itself
			if (packageName == null || !packageName.equals(data.appPackageName)) {
				RecommendedItemDraralia item = new RecommendedItemDraralia(getContext());
				item.setTextColor(Color.WHITE);
				item.icon.setImageResource(data.iconSource);
				item.tvName.setText(context.getString(data.appName));
				AppUtils.setTextFormHtml(item.tvCaption, context.getString(data.appDesc));
				content.addView(item);
				item.setOnClickListener(view -> {
					// Opens the store page for that package; without an app for the market scheme
					// nothing opens.
					Uri uri = Uri.parse("market://details?id=" + data.appPackageName);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						context.startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
					}
				});
			}
		}

		content.setBackgroundResource(android.R.color.transparent);
		// The blue sits on the ScrollView itself, and content is transparent so it shows through.
		setBackgroundColor(Color.rgb(77,123,178));

		invalidate();
	}

	/**
	 * Takes a color resource id, not a color value. Only the title and RecommendedItemDraralia rows
	 * are recolored.
	 */
	public void setTextColorResource(int color) {
		final int colorPrepared = ContextCompat.getColor(getContext(), color);
		title.setTextColor(colorPrepared);
		for(int i = 0; i < content.getChildCount(); i++) {
			final View view = content.getChildAt(i);
			if(view instanceof RecommendedItemDraralia)
				((RecommendedItemDraralia)view).setTextColor(colorPrepared);
		}
	}

}
