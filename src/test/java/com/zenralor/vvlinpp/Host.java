package com.zenralor.vvlinpp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: the app's literal storage folders, and waiting on its background work. */
class Host {

	static final String[] ROOTS = { "/data/ThirdRing", "/sdcard/ThirdRing", "/storage/sdcard0/ThirdRing" };

	static void clean() {
		for (String root : ROOTS) {
			delete(new File(root));
		}
	}

	private static void delete(File file) {
		File[] subs = file.listFiles();
		if (subs != null) {
			for (File sub : subs) {
				delete(sub);
			}
		}
		file.delete();
	}

	/** Robolectric's media player stand-in knows every source as a 30 s sound. */
	static void media() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	/** Runs the main looper, its clock going with the real one, until cond holds, for up to 15 s. */
	static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
