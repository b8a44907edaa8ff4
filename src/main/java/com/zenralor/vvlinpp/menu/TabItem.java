package com.zenralor.vvlinpp.menu;

import android.content.Intent;

/** One tab: its title, icon, background and the intent of the activity it shows. */
public class TabItem {

	private final String title;
	private final int icon;
	private final int bg;
	private final Intent intent;

	public TabItem(String title, int icon, int bg, Intent intent) {
		this.title = title;
		this.icon = icon;
		this.bg = bg;
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getBg() {
		return bg;
	}

	public Intent getIntent() {
		return intent;
	}
}
