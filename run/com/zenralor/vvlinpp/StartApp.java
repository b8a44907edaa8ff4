/*
 * Runs the app's real start path under Robolectric and prints what the main screen lays out.
 * Storage is marked mounted before any activity starts. Splash is launched with the launcher
 * intent, and once it finishes, the intent it started is used to build MenuActivity. The tab
 * titles, the rows of the first tab's list, and then the grid cells of tab 1 go into one
 * StringBuilder that is printed at the end.
 */
package com.zenralor.vvlinpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenralor.ringhost.RingHost;
import com.zenralor.vvlinpp.menu.MenuActivity;
import com.zenralor.vvlinpp.menu.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app on Robolectric as Android would: the ring host stand-in, then the launcher
 * (Splash), followed to the main tabs; prints what the main screen shows as laid out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("ring host stand-in on port " + RingHost.start());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.media();
		Host.pauseTasks();
		// Hands the latest queued task to setup, so the Splash runs with the
		// ACTION_MAIN/CATEGORY_LAUNCHER intent that a launcher would send.
		Splash splash = Robolectric.buildActivity(Splash.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Host.await(splash::isFinishing);
		// Taking the intent Splash actually started, rather than a new one, carries any extras it
		// set into MenuActivity.
		Intent next = shadowOf(splash).getNextStartedActivity();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		TabHost host = menu.getTabHost();
		StringBuilder out = new StringBuilder("Tabs:");
		for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
			out.append(" [").append(text(host.getTabWidget().getChildTabViewAt(i), R.id.tab_title)).append("]");
		}
		// The local activity manager's current activity is the one behind the selected tab, which
		// at this point is tab 0.
		Activity local = menu.getLocalActivityManager().getCurrentActivity();
		out.append("\nLocal tab:");
		print(out, (AdapterView<?>) local.findViewById(R.id.lv_ring), R.id.tv_ring_title, R.id.tv_ring_length, R.id.tv_ring_size);
		// The current activity is only re-read after switching tabs, so that the grid lookup finds
		// tab 1's activity.
		host.setCurrentTab(1);
		Activity more = menu.getLocalActivityManager().getCurrentActivity();
		AdapterView<?> grid = (AdapterView<?>) more.findViewById(R.id.gridview);
		// The grid is read only once it has child views, because print walks laid-out children.
		Host.await(() -> grid.getChildCount() > 0);
		out.append("\nMore tab:");
		print(out, grid, R.id.tv_tile, R.id.tv_num);
		System.out.println(out);
	}

	/** The rows as laid out on the screen. */
	private static void print(StringBuilder out, AdapterView<?> list, int... ids) {
		// Only rows that currently have a child view are printed, which may be fewer than the
		// adapter's items.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			out.append("\n ");
			for (int id : ids) {
				out.append(' ').append(text(row, id));
			}
		}
	}

	private static CharSequence text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText();
	}
}
