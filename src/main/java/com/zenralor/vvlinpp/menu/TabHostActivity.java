package com.zenralor.vvlinpp.menu;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenralor.vvlinpp.R;

/**
 * A tab screen whose tabs come from the subclass: prepare() runs first, then one tab is added per
 * position, with its id, an indicator view (icon and title) and the intent of its activity.
 */
@SuppressWarnings("deprecation")
public abstract class TabHostActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepare();
		TabHost tabHost = getTabHost();
		for (int i = 0; i < getTabItemCount(); i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			ImageView imageview = (ImageView) v.findViewById(R.id.tab_icon);
			TextView textview = (TextView) v.findViewById(R.id.tab_title);
			setTabItemView(v, imageview, textview, i);
			tabHost.addTab(tabHost.newTabSpec(getTabItemId(i)).setIndicator(v).setContent(getTabItemIntent(i)));
		}
	}

	protected void setCurrentTab(int index) {
		getTabHost().setCurrentTab(index);
	}

	protected abstract void prepare();

	protected abstract String getTabItemId(int position);

	protected abstract void setTabItemView(View v, ImageView imageview, TextView textview, int position);

	protected abstract Intent getTabItemIntent(int position);

	protected abstract int getTabItemCount();
}
