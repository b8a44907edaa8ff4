package com.ring3.util;

import java.util.Locale;

/** Formats durations and file sizes for the ring rows. */
public class OtherUtil {

	/** Seconds as m:ss, e.g. 65 gives "1:05". */
	public static String FormatDuration(int iSeconds) {
		return String.format(Locale.US, "%d:%02d", iSeconds / 60, iSeconds % 60);
	}

	/** Bytes as B, KB or MB with up to one decimal, e.g. 1536 gives "1.5KB". */
	public static String FormatFileSize(long lBytes) {
		if (lBytes < 1024) {
			return lBytes + "B";
		}
		if (lBytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", lBytes / 1024.0);
		}
		return String.format(Locale.US, "%.1fMB", lBytes / (1024.0 * 1024.0));
	}
}
