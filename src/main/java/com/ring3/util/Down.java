/*
 * Downloads a URL into a file as a Runnable, meant to run on its own thread. It uses a 10 s
 * connect timeout and a 20 s read timeout. Parent folders are created only after a 200 reply.
 */
package com.ring3.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL into a file. A failed fetch leaves no file behind, so callers read success from
 * the file's existence.
 */
public class Down implements Runnable {

	private final int miIndex;
	private final String mStrURL;
	private final String mStrDest;

	public Down(int iIndex, String strURL, String strDest) {
		miIndex = iIndex;
		mStrURL = strURL;
		mStrDest = strDest;
	}

	public void run() {
		File dest = new File(mStrDest);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mStrURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any reply other than 200 returns before the file is opened, so no file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return;
			}
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[8192];
				for (int len; (len = is.read(buf)) != -1;) {
					os.write(buf, 0, len);
				}
			} finally {
				os.close();
				is.close();
			}
		} catch (Exception ex) {
			// Also removes a partly written file when a read fails midway.
			dest.delete();
		}
	}
}
