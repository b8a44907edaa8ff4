/*
 * Downloads a file in parallel. run first sends a HEAD request for the length, then starts one
 * PartThread per range. Every part adds to the shared mlDone counter through copy. After all parts
 * are joined, the parts are appended in index order into the destination. stopRun sets a volatile
 * flag that copy checks after each read, so it halts both the part downloads and the final join,
 * and in either case the destination is never marked finished.
 */
package com.ring3.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads one URL over several threads, each fetching its own byte range into a part file in
 * the temporary folder; the parts are then joined into the destination and removed.
 * getPercentInt reaches 100 only once the destination is whole.
 */
public class MultiDownloadNew extends Thread {

	private final int miThreads;
	private final String mStrURL;
	private final String mStrDest;
	private final String mStrTmpFolder;
	/**
	 * Added to by every part thread at once, which is why it is atomic.
	 */
	private final AtomicLong mlDone = new AtomicLong();
	private volatile long mlLength = -1;
	private volatile boolean mbStop = false;
	private volatile boolean mbFinished = false;

	public MultiDownloadNew(int iThreads, String strURL, String strDest, String strTmpFolder) {
		// A thread count of zero or less still downloads with one thread.
		miThreads = Math.max(1, iThreads);
		mStrURL = strURL;
		mStrDest = strDest;
		mStrTmpFolder = strTmpFolder;
	}

	public int getPercentInt() {
		if (mbFinished) {
			return 100;
		}
		// Stays 0 until the HEAD reply gives a positive length, and also when it never does.
		if (mlLength <= 0) {
			return 0;
		}
		// For example, 500 bytes done of 1000 gives 50. The result is capped at 99 so that 100
		// means the joined file exists.
		return (int) Math.min(99, mlDone.get() * 100 / mlLength);
	}

	public void stopRun() {
		mbStop = true;
	}

	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mStrURL).openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(10000);
			// An unknown length (-1) or a reply other than 200 ends the run here with no files
			// written, so the percentage never leaves 0.
			long lLength = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLengthLong() : -1;
			conn.disconnect();
			if (lLength <= 0) {
				return;
			}
			mlLength = lLength;
			new File(mStrTmpFolder).mkdirs();
			// mStrTmpFolder is joined without adding a separator. Each part file gets its index
			// appended, for example "song.mp3.part0".
			String strPart = mStrTmpFolder + new File(mStrDest).getName() + ".part";
			PartThread[] parts = new PartThread[miThreads];
			// Ceiling division. With 10 bytes and 3 threads, lBlock is 4 and the ranges are 0-3,
			// 4-7 and 8-9. With 2 bytes and 3 threads, the last range is 2-1, which is empty.
			long lBlock = (lLength + miThreads - 1) / miThreads;
			for (int i = 0; i < miThreads; i++) {
				long lStart = Math.min(lLength, i * lBlock);
				long lEnd = Math.min(lLength, lStart + lBlock) - 1;
				parts[i] = new PartThread(lStart, lEnd, strPart + i);
				parts[i].start();
			}
			boolean bAllDone = true;
			for (PartThread part : parts) {
				part.join();
				// Every part is joined before checking. A single part that got no 206 reply, or
				// that stopped, leaves bAllDone false.
				bAllDone &= part.mbDone;
			}
			if (bAllDone && !mbStop) {
				File dest = new File(mStrDest);
				dest.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(dest);
				try {
					for (PartThread part : parts) {
						// Parts are appended in index order, which is byte order. bCount is false
						// so the joined bytes are not counted a second time.
						copy(new FileInputStream(part.mStrFile), os, false);
					}
				} finally {
					os.close();
				}
				mbFinished = true;
			}
			// The part files are removed whether the join happened or not.
			for (PartThread part : parts) {
				new File(part.mStrFile).delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Copies until the end of is or a stop; counts the bytes when bCount is set. */
	private boolean copy(InputStream is, OutputStream os, boolean bCount) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int len; (len = is.read(buf)) != -1;) {
				if (mbStop) {
					return false;
				}
				os.write(buf, 0, len);
				if (bCount) {
					mlDone.addAndGet(len);
				}
			}
			return true;
		} finally {
			is.close();
		}
	}

	private class PartThread extends Thread {
		private final long mlStart;
		private final long mlEnd;
		private final String mStrFile;
		private volatile boolean mbDone = false;

		PartThread(long lStart, long lEnd, String strFile) {
			mlStart = lStart;
			mlEnd = lEnd;
			mStrFile = strFile;
		}

		public void run() {
			try {
				OutputStream os = new FileOutputStream(mStrFile);
				try {
					// An empty range still leaves an empty part file and counts as done, so the
					// join stays in order.
					if (mlEnd < mlStart) {
						mbDone = true;
						return;
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(mStrURL).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setRequestProperty("Range", "bytes=" + mlStart + "-" + mlEnd);
					// Only a 206 reply counts. A server that answers the Range request with a full
					// 200 leaves this part not done, and the whole download fails.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
						mbDone = copy(conn.getInputStream(), os, true);
					}
					conn.disconnect();
				} finally {
					os.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
