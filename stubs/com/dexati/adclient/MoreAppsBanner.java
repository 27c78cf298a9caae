package com.dexati.adclient;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the maker's more-apps banner, which can't be had here: fills the layout with the
 * first count apps, each an icon over its label, and a tap opens that app's store page.
 */
public class MoreAppsBanner {

	public static void show(final Application application, LinearLayout layout, int count, String[] keys,
			String[] labels, final String[] packages, Integer[] resIds) {
		layout.removeAllViews();
		for (int i = 0; i < Math.min(count, keys.length); i++) {
			final String packageName = packages[i];
			LinearLayout item = new LinearLayout(layout.getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			ImageView icon = new ImageView(layout.getContext());
			icon.setImageResource(resIds[i]);
			item.addView(icon);
			TextView label = new TextView(layout.getContext());
			label.setText(labels[i]);
			label.setGravity(Gravity.CENTER);
			item.addView(label);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					application.startActivity(intent);
				}
			});
			layout.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
