/*
 * Robolectric tests of the More tab's rules against the local RingHost server. Protocals gives
 * each category's folder below ROOT and null for an unknown one. MultiDownloadNew writes a file
 * equal to the served one and empties the temp folder, while a download stopped before it starts
 * stays under 100 percent and writes no file. A failed fetch returns false or null and leaves no
 * file. Each test runs after Host.clean and RingHost.start and ends with Host.clean.
 */
package com.zenralor.vvlinpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ring3.util.MultiDownloadNew;
import com.ring3.util.Protocals;
import com.zenralor.ringhost.RingHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** The rules the More tab rests on: category paths, multi-part downloads and failed fetches. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * The host name is never looked up: RingHost.start points the JDK's HTTP proxy at the loopback
	 * server, which maps the ringtone path to the ringtone folder below RingHost.root().
	 */
	private static final String ROOT = "http://ringhost.example/ringtone";
	private static final String TMP = "/data/ThirdRing/tmp/";

	@Before
	public void setUp() throws Exception {
		Host.clean();
		RingHost.start();
	}

	@After
	public void tearDown() {
		Host.clean();
	}

	@Test
	public void categoriesKnowTheirFolderBelowTheRoot() {
		Protocals protocals = Protocals.getInstance(RuntimeEnvironment.getApplication().getResources());
		// The root itself has an empty parent folder, while a category URL gives the part after
		// ROOT without its trailing slash.
		assertEquals("", protocals.getCategoryInfos(ROOT).strparentdir);
		Protocals.MyInfo classic = protocals.getCategoryInfos(ROOT + "/Classic/");
		assertEquals("/Classic", classic.strparentdir);
		assertEquals(1, classic.list.size());
		assertEquals("Piano", classic.list.get(0).strname);
		assertNull(protocals.getCategoryInfos(ROOT + "/Missing"));
	}

	@Test
	public void multiDownloadJoinsItsPartsAndStopsWhenAsked() throws Exception {
		String dest = "/data/ThirdRing/Audio/sonata.mp3";
		MultiDownloadNew download = new MultiDownloadNew(4, ROOT + "/Classic/Piano/sonata.mp3", dest, TMP);
		download.start();
		download.join();
		assertEquals(100, download.getPercentInt());
		assertArrayEquals(Files.readAllBytes(Path.of(RingHost.root(), "ringtone/Classic/Piano/sonata.mp3")),
				Files.readAllBytes(Path.of(dest)));
		assertEquals(0, new File(TMP).list().length);
		// Removed so the stopped run's check on the same path starts from no file.
		new File(dest).delete();
		MultiDownloadNew stopped = new MultiDownloadNew(3, ROOT + "/Classic/Piano/sonata.mp3", dest, TMP);
		// Stopping before start is expected to keep the run from finishing: the checks below want
		// a percent under 100 and no destination file.
		stopped.stopRun();
		stopped.start();
		stopped.join();
		assertTrue(stopped.getPercentInt() < 100);
		assertFalse(new File(dest).exists());
	}

	@Test
	public void aFailedFetchLeavesNoFile() {
		assertFalse(OneActivity.getWebFile(ROOT + "/Missing/index1.xml", TMP + "index1.xml"));
		assertFalse(new File(TMP + "index1.xml").exists());
		assertNull(Protocals.getWebContent(ROOT + "/Missing/index1.xml"));
	}
}
