/*
 * Drives the Local tab of MenuActivity under Robolectric against real files in
 * /data/ThirdRing/Audio. Each test starts from cleared storage with a bookmark file in place. It
 * creates rings whose modified times fix their order, then checks OneActivity's rows, paging
 * arrows, media player, set popup, content-resolver statements and system settings. Most rows are
 * built through the adapter's getView, so they show the adapter's current page even before a
 * relayout.
 */
package com.zenralor.vvlinpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ring3.util.FileUtil;
import com.zenralor.vvlinpp.cut.RingdroidEditActivity;
import com.zenralor.vvlinpp.menu.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The Local tab's list, play and pause, and its set popup. */
@RunWith(RobolectricTestRunner.class)
public class LocalTest {

	private static final String AUDIO = "/data/ThirdRing/Audio/";

	@Before
	public void setUp() throws Exception {
		Host.clean();
		Host.media();
		// An empty Ring Box bookmark file is written under BookMark before each tab start.
		FileUtil.createFile("/data/ThirdRing/BookMark/Ring Box", "");
	}

	@After
	public void tearDown() {
		Host.clean();
	}

	/** n files, ring0.mp3 the oldest. */
	private static void rings(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			FileUtil.createFile(AUDIO + "ring" + i + ".mp3", "x");
			// Times one second apart from a fixed base make ring(n-1) the newest and ring0 the
			// oldest, however fast the files were written.
			new File(AUDIO + "ring" + i + ".mp3").setLastModified(1000000000000L + i * 1000L);
		}
	}

	private static OneActivity startLocal() {
		// setup runs create, start, resume and visible, so the tab host has already started the
		// first tab, whose activity is returned.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		return (OneActivity) menu.getLocalActivityManager().getCurrentActivity();
	}

	private static ListView list(Activity one) {
		return one.findViewById(R.id.lv_ring);
	}

	private static View row(Activity one, int i) {
		// A row made fresh by the adapter, not the child on screen, so its texts follow the
		// current page without waiting for layout.
		return list(one).getAdapter().getView(i, null, list(one));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity one, int id) {
		return one.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void listsNewestFirstSevenAPageWithArrowsWhereTheyLead() throws Exception {
		rings(15);
		OneActivity one = startLocal();
		// With 15 rings at seven a page, the pages hold 7, 7 and 1 rows, newest first.
		assertEquals(7, list(one).getAdapter().getCount());
		assertTrue(list(one).getChildCount() > 0);
		assertEquals("ring14.mp3", text(list(one).getChildAt(0), R.id.tv_ring_title));
		View first = row(one, 0);
		assertEquals("ring14.mp3", text(first, R.id.tv_ring_title));
		// Host.media makes every source last 30000 ms, shown as 0:30, and each file holds the
		// single byte "x", shown as 1B.
		assertEquals("Duration0:30", text(first, R.id.tv_ring_length));
		assertEquals("Size1B", text(first, R.id.tv_ring_size));
		assertFalse(shown(one, R.id.btn_prev));
		assertTrue(shown(one, R.id.btn_next));
		one.findViewById(R.id.btn_next).performClick();
		assertTrue(shown(one, R.id.btn_prev) && shown(one, R.id.btn_next));
		// Page one holds ring14 down to ring8, so page two starts with ring7.
		assertEquals("ring7.mp3", text(row(one, 0), R.id.tv_ring_title));
		one.findViewById(R.id.btn_next).performClick();
		one.findViewById(R.id.btn_next).performClick();
		// Two more Next taps reach page three, whose only row is ring0, and Next is hidden there.
		assertEquals(1, list(one).getAdapter().getCount());
		assertEquals("ring0.mp3", text(row(one, 0), R.id.tv_ring_title));
		assertFalse(shown(one, R.id.btn_next));
		// Four Prev taps from page three go two past page one; the test expects paging to stay on
		// the first page rather than wrap around or go below zero.
		for (int i = 0; i < 4; i++) {
			one.findViewById(R.id.btn_prev).performClick();
		}
		assertEquals("ring14.mp3", text(row(one, 0), R.id.tv_ring_title));
		assertFalse(shown(one, R.id.btn_prev));
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void storageAlerts() {
		startLocal();
		// With no storage state set, the tab reports that no card is mounted.
		assertEquals("No SD card is mounted.", alert());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		OneActivity one = startLocal();
		assertEquals("The SD card is read-only.", alert());
		// Confirming the read-only alert should finish the activity; await idles the looper until
		// isFinishing turns true.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Host.await(one::isFinishing);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		startLocal();
		assertEquals("The SD card is shared over USB.", alert());
	}

	@Test
	public void playThenPause() throws Exception {
		rings(2);
		OneActivity one = startLocal();
		// Of two rings sorted newest first, row 1 is ring0, as the data source check confirms.
		row(one, 1).findViewById(R.id.btn_play).performClick();
		// Playback begins only after the looper runs, so the private mPlayer field is polled until
		// it exists and reports playing.
		Host.await(() -> {
			MediaPlayer player = ReflectionHelpers.getField(one, "mPlayer");
			return player != null && shadowOf(player).isReallyPlaying();
		});
		MediaPlayer player = ReflectionHelpers.getField(one, "mPlayer");
		assertEquals(DataSource.toDataSource(AUDIO + "ring0.mp3"), shadowOf(player).getDataSource());
		View playing = row(one, 1);
		assertEquals(View.VISIBLE, playing.findViewById(R.id.btn_pause).getVisibility());
		assertEquals(View.GONE, playing.findViewById(R.id.btn_play).getVisibility());
		playing.findViewById(R.id.btn_pause).performClick();
		// The Local tab's pause is expected to stop the player, not pause it, and to swap the
		// row's buttons back.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		assertEquals(View.VISIBLE, row(one, 1).findViewById(R.id.btn_play).getVisibility());
	}

	/** Opens the set popup of row i and taps its item. */
	private static void popupItem(Activity one, int row, int item) {
		row(one, row).findViewById(R.id.btn_set).performClick();
		// The popup holds six actions in this order: ringtone, alarm and notification (0 to 2),
		// contact (3), cut (4) and delete (5).
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(6, items.getChildCount());
		items.getChildAt(item).performClick();
	}

	@Test
	public void setAsRingtoneAlarmAndNotification() throws Exception {
		rings(1);
		OneActivity one = startLocal();
		ContentResolver resolver = one.getContentResolver();
		String[] settings = { Settings.System.RINGTONE, Settings.System.ALARM_ALERT, Settings.System.NOTIFICATION_SOUND };
		String[] flags = { MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION };
		for (int i = 0; i < 3; i++) {
			popupItem(one, 0, i);
			// Each set action inserts the file into the media store; only the latest insert is
			// checked, with the flag at index i true and the other two false.
			ShadowContentResolver.InsertStatement insert = last(shadowOf(resolver).getInsertStatements());
			ContentValues values = insert.getContentValues();
			assertEquals(AUDIO + "ring0.mp3", values.getAsString(MediaStore.MediaColumns.DATA));
			for (int f = 0; f < 3; f++) {
				assertEquals(f == i, values.getAsBoolean(flags[f]));
			}
			String value = Settings.System.getString(resolver, settings[i]);
			assertNotNull(value);
			// The setting must begin with the inserted row's URI, so any suffix after it is
			// allowed.
			assertTrue(value.startsWith(insert.getUri().toString()));
		}
	}

	private static <T> T last(java.util.List<T> list) {
		// An empty list throws here, which fails the test when no statement was recorded.
		return list.get(list.size() - 1);
	}

	@Test
	public void assignToAContact() throws Exception {
		rings(1);
		OneActivity one = startLocal();
		popupItem(one, 0, 3);
		Intent pick = shadowOf(one).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The cursor answers the media-store query made after the pick, so the ring's id there
		// reads as 7.
		shadowOf(one.getContentResolver()).setCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, idCursor(7));
		// A picked-contact result for contact 42; the update must select that contact by _id and
		// point custom_ringtone at the ring's media URI ending in 7.
		one.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/42")));
		ShadowContentResolver.UpdateStatement update = last(shadowOf(one.getContentResolver()).getUpdateStatements());
		assertEquals("content://com.android.contacts/contacts", update.getUri().toString());
		assertEquals("_id=42", update.getWhere());
		assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "7").toString(),
				update.getContentValues().getAsString("custom_ringtone"));
	}

	static BaseCursor idCursor(int id) {
		// A one-row cursor in which every int column reads id; close does nothing, so the activity
		// can close it without side effects.
		return new BaseCursor() {
			public int getCount() {
				return 1;
			}

			public boolean moveToFirst() {
				return true;
			}

			public int getInt(int column) {
				return id;
			}

			public void close() {
			}
		};
	}

	@Test
	public void cutOpensTheEditorAndDeleteRemovesTheRing() throws Exception {
		rings(2);
		OneActivity one = startLocal();
		// Row 0 is ring1, the newer of the two, so both the cut extra and the delete apply to
		// ring1.mp3.
		popupItem(one, 0, 4);
		Intent cut = shadowOf(one).getNextStartedActivity();
		assertEquals(RingdroidEditActivity.class.getName(), cut.getComponent().getClassName());
		assertEquals(AUDIO + "ring1.mp3", cut.getStringExtra("filename"));
		popupItem(one, 0, 5);
		// Delete is expected to remove the file, drop its row and delete its media-store entry,
		// with the path as the first selection argument.
		assertFalse(new File(AUDIO + "ring1.mp3").exists());
		assertEquals(1, list(one).getAdapter().getCount());
		ShadowContentResolver.DeleteStatement delete = last(shadowOf(one.getContentResolver()).getDeleteStatements());
		assertEquals(AUDIO + "ring1.mp3", delete.getSelectionArgs()[0]);
	}
}
