/*
 * Builds a four-tab host screen on TabHostActivity, where prepare fills mItems and the overridden
 * getTabItem methods serve the count, id, view and intent for each position from that list. The
 * starting tab comes from the "recordWindow" extra. While the screen lives, a broadcast on
 * SetMapAction switches back to the first tab. Pressing back opens AdActivity and closes this
 * screen.
 */
package com.zenralor.vvlinpp.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralor.vvlinpp.OneActivity;
import com.zenralor.vvlinpp.R;
import com.zenralor.vvlinpp.TwoActivity;
import com.zenralor.vvlinpp.recommended.AdActivity;
import com.zenralor.vvlinpp.recorder.ThreeActivity;
import com.zenralor.vvlinpp.select.FourActivity;
import com.ring3.util.RingInfo;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends TabHostActivity {

	List<TabItem> mItems;
	public static String SetMapAction = "com.awt.happytour.INTENTS.SETMAP";
	public MyIntentReceiver intentReceiver;
	
	@Override
	protected void prepare() {
		TabItem t1 = new TabItem(getString(R.string.local),
				R.drawable.local, R.drawable.tab_bg_select, new Intent(this,
						OneActivity.class));
		TabItem t2 = new TabItem(getString(R.string.choicemore), R.drawable.more,
				R.drawable.tab_bg_select, new Intent(this, TwoActivity.class).putExtra("currentdir",getString(R.string.url_root)));
		TabItem t3 = new TabItem(getString(R.string.record),
				R.drawable.recordicon, R.drawable.tab_bg_select, new Intent(this,
						ThreeActivity.class));
		TabItem t4 = new TabItem(getString(R.string.cut),
				R.drawable.cut, R.drawable.tab_bg_select, new Intent(this,
						FourActivity.class));

		// List order fixes each tab's position: 0 local, 1 more, 2 record, 3 cut, and every
		// getTabItem method indexes into it by that position.
		mItems = new ArrayList<TabItem>();
		mItems.add(t1);
		mItems.add(t2);
		mItems.add(t3);
		mItems.add(t4);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Defaults to tab 0 when the extra is missing, so a caller passing 2 opens the record
		 // tab.
		 setCurrentTab(getIntent().getIntExtra("recordWindow", 0));
		 intentReceiver = new MyIntentReceiver();
		 registerReceiver(intentReceiver, new IntentFilter(SetMapAction));
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver is only active between the two
		// calls.
		unregisterReceiver(intentReceiver);
		super.onDestroy();
	}
	public class MyIntentReceiver extends BroadcastReceiver {
		public MyIntentReceiver() {
		}
		public void onReceive(Context context, Intent intent) {
			Log.e("tssts","--MenuActivity--"+context+"---"+intent);
			setCurrentTab(0);
		}
	}
	@Override
	protected String getTabItemId(int position) {
		// The id is the position as text, so position 3 gives "3".
		return "" + position;
	}

	@Override
	protected void setTabItemView(View v, ImageView imageview, TextView textview,
			int position) {
		v.setBackgroundResource(mItems.get(position).getBg());
		imageview.setImageResource(mItems.get(position).getIcon());
		textview.setText(mItems.get(position).getTitle());
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		// Every intent request resets RingInfo's current directory to one fixed value, whichever
		// tab is asked for.
		RingInfo.setCurrentdir("http://ringhost.example/ringtone/");
		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

	@Override
	public void onBackPressed() {
		Intent intent= new Intent();
		intent.setClass(this, AdActivity.class);
		startActivity(intent);
		finish();
		
	}
	
}
