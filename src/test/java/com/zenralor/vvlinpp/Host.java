package com.zenralor.vvlinpp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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

	private static PausedExecutorService tasks;

	/**
	 * The app's AsyncTasks wait for await, which runs them to their end before it runs the main
	 * looper again: a view never lays out against a file that a task is still writing, which
	 * Robolectric's BitmapFactory.decodeFile throws on.
	 */
	static void pauseTasks() {
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** Runs the main looper, its clock going with the real one, until cond holds, for up to 15 s. */
	static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			if (tasks != null) {
				tasks.runAll();
			}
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
