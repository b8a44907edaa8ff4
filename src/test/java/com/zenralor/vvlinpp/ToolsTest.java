/*
 * Robolectric tests of the recording and cutting tools. The Record tab starts a microphone
 * MediaRecorder on a new record_ file in AUDIO and releases it on stop, after which the Local tab
 * lists that file first. The Cut tab lists only .mp3 files and opens RingdroidEditActivity with
 * the chosen path. The editor saves the frames between two times to a new file and refuses an end
 * that does not come after the start. Host.clean and Host.media run before each test, and
 * Host.clean runs after.
 */
package com.zenralor.vvlinpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ring3.util.FileUtil;
import com.ring3.util.RingInfo;
import com.zenralor.vvlinpp.cut.RingdroidEditActivity;
import com.zenralor.vvlinpp.menu.MenuActivity;
import com.zenralor.vvlinpp.recorder.ThreeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/** The Record tab, the Cut tab and the cut editor. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/**
	 * Recordings and cuts are written here, and both the Local and the Cut tab list this folder.
	 */
	private static final String AUDIO = "/data/ThirdRing/Audio/";
	/** The bundled ring: MPEG 2.5 layer III, 8 kHz, 8 kbit/s, so 72-byte frames of 72 ms each. */
	private static final Path RING = Path.of("src/main/assets/ring.mp3");

	@Before
	public void setUp() {
		Host.clean();
		Host.media();
	}

	@After
	public void tearDown() {
		Host.clean();
	}

	/**
	 * Opens MenuActivity on the tab of the given index through the recordWindow extra.
	 */
	private static MenuActivity tab(int index) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("recordWindow", index);
		return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
	}

	@Test
	public void recordThenStopWritesToANewFileOfTheAudioFolder() throws Exception {
		MenuActivity menu = tab(0);
		menu.getTabHost().setCurrentTab(2);
		ThreeActivity three = (ThreeActivity) menu.getLocalActivityManager().getCurrentActivity();
		three.findViewById(R.id.btn_record).performClick();
		// The recorder is a private field, read by reflection only to reach its Robolectric
		// shadow.
		MediaRecorder recorder = ReflectionHelpers.getField(three, "mRecorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		String path = shadow.getOutputPath();
		assertTrue(path, path.startsWith(AUDIO + "record_"));
		three.findViewById(R.id.btn_stop).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
		assertEquals("Saved to " + path, ((TextView) three.findViewById(R.id.txt_status)).getText().toString());
		FileUtil.createFile(path, "recorded"); // the device's recorder writes it; Robolectric's does not
		menu.getTabHost().setCurrentTab(0);
		ListView local = menu.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_ring);
		// Two rings are listed: the new recording, which comes first, and one more already in the
		// folder.
		assertEquals(2, local.getAdapter().getCount());
		assertEquals(path, ((RingInfo) local.getAdapter().getItem(0)).strDir);
	}

	@Test
	public void cutTabListsTheMp3RingsAndOpensTheEditor() throws Exception {
		MenuActivity menu = tab(0);
		// A file that is not mp3 sits in the folder, so the single listed entry shows that it is
		// left out.
		FileUtil.createFile(AUDIO + "notes.txt", "x");
		menu.getTabHost().setCurrentTab(3);
		ListView list = menu.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("ring.mp3", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// The editor is started through the application, so its intent is read from the
		// application's shadow rather than the menu's.
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(AUDIO + "ring.mp3", edit.getStringExtra("filename"));
	}

	/**
	 * Opens the editor on a file, types start and end times in seconds, presses save and returns
	 * the editor so its message can be read.
	 */
	private static RingdroidEditActivity save(String file, String start, String end) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingdroidEditActivity.class).putExtra("filename", file);
		RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.edit_start)).setText(start);
		((EditText) editor.findViewById(R.id.edit_end)).setText(end);
		editor.findViewById(R.id.btn_save).performClick();
		return editor;
	}

	@Test
	public void saveWritesTheFramesBetweenStartAndEndAfterAnId3Tag() throws Exception {
		byte[] ring = Files.readAllBytes(RING);
		new File(AUDIO).mkdirs();
		try (FileOutputStream out = new FileOutputStream(AUDIO + "tagged.mp3")) {
			// An ID3v2.3 header: the tag letters, version 3, revision 0, no flags and a syncsafe
			// size of 20, so a 20-byte body follows and the frames start at byte 30.
			out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20 });
			out.write(new byte[20]);
			out.write(ring);
		}
		// The cut runs from the first frame starting at or after 1 s to the last frame starting
		// before 3 s: 1/0.072 gives frame 14, and 3/0.072 gives frame 41, since frame 42 would
		// start at 3.024 s.
		save(AUDIO + "tagged.mp3", "1", "3");
		File[] cuts = new File(AUDIO).listFiles((dir, name) -> name.startsWith("tagged_"));
		// Exactly one new file takes the source's name plus an underscore, and its bytes must
		// equal bare frames 14 to 41 of the ring, with no ID3 tag carried over.
		assertEquals(1, cuts.length);
		// Frames 14 (1.008 s) to 41 (2.952 s): 28 frames.
		assertArrayEquals(Arrays.copyOfRange(ring, 14 * 72, 42 * 72), Files.readAllBytes(cuts[0].toPath()));
	}

	@Test
	public void anEndNotAfterTheStartIsRefused() throws Exception {
		new File(AUDIO).mkdirs();
		Files.copy(RING, Path.of(AUDIO, "ring.mp3"));
		// Equal times count as an end that does not come after the start.
		RingdroidEditActivity editor = save(AUDIO + "ring.mp3", "3", "3");
		assertEquals("The end must come after the start.", ((TextView) editor.findViewById(R.id.txt_info)).getText().toString());
		// No cut file is written, and the source keeps its bytes.
		assertArrayEquals(new String[] { "ring.mp3" }, new File(AUDIO).list());
		assertNotEquals(0, new File(AUDIO, "ring.mp3").length());
	}
}
