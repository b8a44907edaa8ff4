/*
 * Exercises the More tab (TwoActivity), RingLibraryActivity and ChooseContactActivity against the
 * ring catalogue served by RingHost, which is started before each test. Host.pauseTasks holds the
 * app's AsyncTasks back until Host.await runs them, and await also idles the main looper until a
 * condition holds, so most checks wait before they assert. Storage is wiped before and after each
 * test. Downloads land in /data/ThirdRing/Audio and are compared byte for byte with the
 * catalogue's files under RingHost.root.
 */
package com.zenralor.vvlinpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenralor.ringhost.RingHost;
import com.zenralor.vvlinpp.menu.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** The More tab against the ring host stand-in, RingLibraryActivity and ChooseContactActivity. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Every currentdir extra and play source checked below must start with this base.
	 */
	private static final String ROOT = "http://ringhost.example/ringtone";

	@Before
	public void setUp() throws Exception {
		Host.clean();
		Host.media();
		// Must run before any activity starts, so that the activity's AsyncTasks queue on the
		// paused executor instead of running at once.
		Host.pauseTasks();
		RingHost.start();
	}

	@After
	public void tearDown() {
		Host.clean();
	}

	/**
	 * Kept so that tests can switch tabs on the host after startMore returns.
	 */
	private MenuActivity menu;

	private TwoActivity startMore() {
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Tab 1 is More; the local activity manager then returns its TwoActivity, and the grid
		// fills once the catalogue task has run inside await.
		menu.getTabHost().setCurrentTab(1);
		TwoActivity two = (TwoActivity) menu.getLocalActivityManager().getCurrentActivity();
		Host.await(() -> grid(two).getAdapter().getCount() > 0);
		return two;
	}

	private static AdapterView<?> grid(Activity two) {
		return two.findViewById(R.id.gridview);
	}

	private static AdapterView<?> results(Activity activity, int id) {
		return activity.findViewById(id);
	}

	private static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Intent nextStarted() {
		Intent[] next = new Intent[1];
		// A one-element array lets the lambda keep the intent it polled, since a lambda cannot
		// assign a local variable.
		Host.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	private static byte[] hostFile(String path) throws Exception {
		// Paths resolve under RingHost.root, so ringtone/Pop/bell.mp3 names the catalogue's own
		// bytes for bell.mp3.
		return Files.readAllBytes(Path.of(RingHost.root(), path));
	}

	@Test
	public void gridShowsTheCategoriesWithCountsAndIcons() throws Exception {
		TwoActivity two = startMore();
		// A positive height shows the search box was laid out, not merely inflated.
		assertTrue(two.findViewById(R.id.search_txt).getHeight() > 0);
		// The top level has two categories: Pop with two entries and Classic with one, a Piano
		// folder.
		assertEquals(2, grid(two).getAdapter().getCount());
		// The cells as laid out on screen, made before their icons were cached.
		Host.await(() -> grid(two).getHeight() > 0 && grid(two).getChildCount() == 2);
		View pop = grid(two).getChildAt(0);
		assertEquals("Pop", text(pop, R.id.tv_tile));
		assertEquals("(2)", text(pop, R.id.tv_num));
		View classic = grid(two).getChildAt(1);
		assertEquals("Classic", text(classic, R.id.tv_tile));
		assertEquals("(1)", text(classic, R.id.tv_num));
		ImageView icon = classic.findViewById(R.id.iv);
		// Before its image is cached the icon carries an AnimationDrawable background; await then
		// expects Classic.png in ico_img and a drawable on the icon.
		assertTrue(icon.getBackground() instanceof AnimationDrawable);
		File cached = new File("/data/ThirdRing/ico_img/Classic.png");
		Host.await(() -> cached.length() > 0 && icon.getDrawable() != null);
	}

	@Test
	public void tappingAFileCategoryOpensTheLibraryAndAFolderOpensTheSubfolder() {
		TwoActivity two = startMore();
		// Pop holds files and so opens RingLibraryActivity, while Classic holds a folder and so
		// opens another TwoActivity; each carries its URL in currentdir.
		grid(two).performItemClick(row(grid(two), 0), 0, 0);
		Intent pop = nextStarted();
		assertEquals(RingLibraryActivity.class.getName(), pop.getComponent().getClassName());
		assertEquals(ROOT + "/Pop", pop.getStringExtra("currentdir"));
		grid(two).performItemClick(row(grid(two), 1), 1, 1);
		Intent classic = nextStarted();
		assertEquals(TwoActivity.class.getName(), classic.getComponent().getClassName());
		assertEquals(ROOT + "/Classic", classic.getStringExtra("currentdir"));
	}

	@Test
	public void searchByButtonListsEachMatchOnceWithWholeSizeAndDuration() {
		TwoActivity two = startMore();
		TabHost tabs = menu.getTabHost();
		// Leaving the tab and coming back reloads the grid; the search that follows must still
		// list bell.mp3, the only match for "ell", exactly once.
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(1);
		Host.await(() -> grid(two).getAdapter().getCount() > 0);
		((EditText) two.findViewById(R.id.search_txt)).getText().append("ell");
		two.findViewById(R.id.forsearch).performClick();
		AdapterView<?> list = results(two, R.id.lv_search);
		Host.await(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		View bell = row(list, 0);
		assertEquals("bell.mp3", text(bell, R.id.tv_ring_title));
		assertEquals("Duration: 12s", text(bell, R.id.tv_ring_length));
		// Size and duration are expected as whole numbers with units, 12 kb and 12 s here.
		assertEquals("Size: 12kb", text(bell, R.id.tv_ring_size));
	}

	@Test
	public void searchAsTheUserTypesAndEmptyTextShowsTheToast() {
		TwoActivity two = startMore();
		// With the box still empty, the search button shows a toast asking for a name.
		two.findViewById(R.id.forsearch).performClick();
		assertEquals("Type a name to search.", ShadowToast.getTextOfLatestToast());
		((EditText) two.findViewById(R.id.search_txt)).setText("sonata");
		// Typing alone should start a search; 800 ms of looper time covers any delay after the
		// last keystroke before the results are awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		AdapterView<?> list = results(two, R.id.lv_search);
		Host.await(() -> list.getAdapter().getCount() > 0);
		assertEquals("sonata.mp3", text(row(list, 0), R.id.tv_ring_title));
		assertEquals("Duration: 4s", text(row(list, 0), R.id.tv_ring_length));
	}

	private static AdapterView<?> search(TwoActivity two, String text) {
		((EditText) two.findViewById(R.id.search_txt)).getText().append(text);
		two.findViewById(R.id.forsearch).performClick();
		AdapterView<?> list = results(two, R.id.lv_search);
		Host.await(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static void assertPlays(Activity activity, String url) {
		MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
		// The private mMediaPlayer field is read, and await runs the looper until the player
		// reports playing; only then is the source compared.
		Host.await(() -> shadowOf(player).isReallyPlaying());
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
	}

	private static void assertPaused(Activity activity) {
		MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
		// Here pause leaves the player PAUSED, unlike the Local tab, where it stops.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
	}

	@Test
	public void playAndPauseAResult() {
		TwoActivity two = startMore();
		AdapterView<?> list = search(two, "sonata");
		row(list, 0).findViewById(R.id.btn_play).performClick();
		assertPlays(two, ROOT + "/Classic/Piano/sonata.mp3");
		row(list, 0).findViewById(R.id.btn_pause).performClick();
		assertPaused(two);
	}

	/** Waits for the set-as choice after a download, then picks item. */
	private static void choose(int item) {
		// The choice dialog opens only after the download task ends, so await waits for a dialog
		// with this title. Of its four items, 0 leads to the ringtone setting and 2 to the
		// notification sound.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Set the ring as".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void downloadAResultThenSetItAsRingtone() throws Exception {
		TwoActivity two = startMore();
		AdapterView<?> list = search(two, "bell");
		row(list, 0).findViewById(R.id.btn_download).performClick();
		choose(0);
		assertArrayEquals(hostFile("ringtone/Pop/bell.mp3"), Files.readAllBytes(Path.of("/data/ThirdRing/Audio/bell.mp3")));
		// No partial .part file may remain in tmp once the download has finished.
		assertEquals(0, new File("/data/ThirdRing/tmp/").list((dir, name) -> name.contains(".part")).length);
		assertNotNull(Settings.System.getString(two.getContentResolver(), Settings.System.RINGTONE));
	}

	@Test
	public void withoutAConnectionTheTabReturnsToLocal() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network marks the device as offline; choosing More should then switch back
		// to tab 0 and show a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		menu.getTabHost().setCurrentTab(1);
		Host.await(() -> menu.getTabHost().getCurrentTab() == 0);
		assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ringLibraryListsPlaysAndDownloads() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingLibraryActivity.class)
				.putExtra("currentdir", ROOT + "/Pop");
		RingLibraryActivity library = Robolectric.buildActivity(RingLibraryActivity.class, intent).setup().get();
		AdapterView<?> list = results(library, R.id.lv_list);
		// The library lists Pop's two files, and row 1 is chime.mp3.
		Host.await(() -> list.getAdapter().getCount() == 2);
		View chime = row(list, 1);
		assertEquals("chime.mp3", text(chime, R.id.tv_ring_title));
		assertEquals("Duration: 2s", text(chime, R.id.tv_ring_length));
		assertEquals("Size: 3kb", text(chime, R.id.tv_ring_size));
		chime.findViewById(R.id.btn_play).performClick();
		assertPlays(library, ROOT + "/Pop/chime.mp3");
		row(list, 1).findViewById(R.id.btn_pause).performClick();
		assertPaused(library);
		row(list, 1).findViewById(R.id.btn_download).performClick();
		choose(2);
		assertArrayEquals(hostFile("ringtone/Pop/chime.mp3"), Files.readAllBytes(Path.of("/data/ThirdRing/Audio/chime.mp3")));
		assertNotNull(Settings.System.getString(library.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
	}

	@Test
	public void chooseContactGivesThePickedContactTheRing() {
		// The ring's media URI arrives as the intent data; the activity starts a contact pick at
		// once, and receiveResult returns contact 42 to it.
		Uri ring = Uri.parse("content://media/external/audio/media/7");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseContactActivity.class).setData(ring);
		ChooseContactActivity choose = Robolectric.buildActivity(ChooseContactActivity.class, intent).setup().get();
		Intent pick = shadowOf(choose).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(choose).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/42")));
		ShadowContentResolver.UpdateStatement update = shadowOf(choose.getContentResolver()).getUpdateStatements().get(0);
		assertEquals(ring.toString(), update.getContentValues().getAsString("custom_ringtone"));
		// This update selects the contact through a "42" selection argument, whereas LocalTest's
		// update puts the id into the where string.
		assertArrayEquals(new String[] { "42" }, update.getSelectionArgs());
		assertEquals("The contact's ringtone is set.", ShadowToast.getTextOfLatestToast());
		// After giving the contact the ring, the activity finishes itself.
		assertTrue(choose.isFinishing());
	}
}
