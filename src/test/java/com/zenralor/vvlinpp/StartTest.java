/*
 * Robolectric tests of launch and navigation. A first Splash copies assets below /data/ThirdRing,
 * records the package version and starts MenuActivity, and a cached zip survives a relaunch of the
 * same version but is deleted once versionName changes. MenuActivity shows four titled tabs, each
 * hosting its own activity, opens on the tab named by the recordWindow extra and returns to the
 * first on SetMapAction. Back leads to AdActivity, whose back button returns to the tabs.
 * Host.clean, Host.media and RingHost.start run before each test, and Host.clean runs after.
 */
package com.zenralor.vvlinpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.ring3.util.FileUtil;
import com.ring3.util.PackageInfos;
import com.ring3.util.RingUtil;
import com.zenralor.ringhost.RingHost;
import com.zenralor.vvlinpp.menu.ExitActivity;
import com.zenralor.vvlinpp.menu.MenuActivity;
import com.zenralor.vvlinpp.menu.Splash;
import com.zenralor.vvlinpp.recommended.AdActivity;
import com.zenralor.vvlinpp.recorder.ThreeActivity;
import com.zenralor.vvlinpp.select.FourActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Start, the main tabs, and exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.clean();
		Host.media();
		RingHost.start();
	}

	@After
	public void tearDown() {
		Host.clean();
	}

	/**
	 * Each call builds a new Splash through create, start and resume and waits on Host.await until
	 * it is finishing, so two calls act as two launches of the app.
	 */
	private Splash startSplash() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Host.await(splash::isFinishing);
		return splash;
	}

	@Test
	public void firstRunCopiesAssetsThenOpensTheTabs() {
		Splash splash = startSplash();
		assertTrue(new File("/data/ThirdRing/Audio/ring.mp3").exists());
		assertTrue(new File("/data/ThirdRing/ico_img/Pop.png").exists());
		assertTrue(new File("/data/ThirdRing/BookMark/Ring Box").exists());
		assertEquals("1.0", PackageInfos.getShareAdObject().pkgVersion);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void cachedZipStaysForTheSameVersionAndGoesForANewOne() throws Exception {
		startSplash();
		String zip = RingUtil.getZipFilePath();
		// Any file at the zip path will do, since the later checks only ask whether each launch
		// keeps or deletes it.
		FileUtil.createFile(zip, "zip");
		startSplash();
		assertTrue(FileUtil.fileExist(zip));
		// Changing the versionName Robolectric reports for the package makes the next launch see a
		// new version, which is expected to delete the zip and store 2.0.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.zenralor.vvlinpp").versionName = "2.0";
		startSplash();
		assertFalse(FileUtil.fileExist(zip));
		assertEquals("2.0", PackageInfos.getShareAdObject().pkgVersion);
	}

	@Test
	public void fourTabsEachStartTheirActivity() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		TabHost host = menu.getTabHost();
		String[] titles = { "Local", "More", "Record", "Cut" };
		Class<?>[] activities = { OneActivity.class, TwoActivity.class, ThreeActivity.class, FourActivity.class };
		assertEquals(4, host.getTabWidget().getTabCount());
		// Going from the last tab down makes every setCurrentTab a real change, since the host
		// opens on tab 0, and the loop ends back on tab 0.
		for (int i = 3; i >= 0; i--) {
			TextView title = host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_title);
			assertEquals(titles[i], title.getText().toString());
			host.setCurrentTab(i);
			assertEquals(activities[i], menu.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}

	@Test
	public void recordWindowPicksTheTabAndSetMapReturnsToTheFirst() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("recordWindow", 2);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		assertEquals(2, menu.getTabHost().getCurrentTab());
		// The switch back is waited for rather than checked at once, by polling the current tab
		// until it is 0.
		menu.sendBroadcast(new Intent(MenuActivity.SetMapAction));
		Host.await(() -> menu.getTabHost().getCurrentTab() == 0);
		menu.onBackPressed();
		assertEquals(AdActivity.class.getName(), shadowOf((android.app.Activity) menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void exitScreenReturnsToTheTabsAndExitFinishesTheActivities() {
		AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
		// Both buttons must have been laid out with a height rather than collapsed to nothing.
		assertTrue(ad.findViewById(R.id.btn_exit).getHeight() > 0 && ad.findViewById(R.id.btn_back).getHeight() > 0);
		ad.findViewById(R.id.btn_back).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ad.isFinishing());
		OneActivity one = Robolectric.buildActivity(OneActivity.class).setup().get();
		ExitActivity.exitApplication(one);
		assertTrue(one.isFinishing());
	}
}
