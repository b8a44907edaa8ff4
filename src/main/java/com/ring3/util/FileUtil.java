package com.ring3.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the ring folders: existence checks, folder creation, text files and deletion.
 */
public class FileUtil {

	public static boolean fileExist(String strPath) {
		return new File(strPath).exists();
	}

	public static void folderExistOrCreate(String strFolder) {
		File folder = new File(strFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	public static void createFolder(String strFolder) throws IOException {
		File folder = new File(strFolder);
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + strFolder);
		}
	}

	/** Writes strContent as UTF-8 to strPath, replacing any earlier file and making its folder. */
	public static void createFile(String strPath, String strContent) throws IOException {
		File file = new File(strPath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(strContent.getBytes("utf-8"));
		} finally {
			os.close();
		}
	}

	public static void delFile(String strPath) {
		new File(strPath).delete();
	}

	/** Deletes the folder with everything below it; a missing folder is left as it is. */
	public static void delAllFile(String strFolder) throws IOException {
		File folder = new File(strFolder);
		File[] subFiles = folder.listFiles();
		if (subFiles != null) {
			for (File sub : subFiles) {
				if (sub.isDirectory()) {
					delAllFile(sub.getPath());
				} else if (!sub.delete()) {
					throw new IOException("cannot delete " + sub);
				}
			}
		}
		folder.delete();
	}

	public static long getFileSize(String strPath) {
		return new File(strPath).length();
	}

	public static String readTxt(String strPath, String strEncoding) throws IOException {
		return readTxt(new FileInputStream(strPath), strEncoding);
	}

	/** Reads is to its end as text, and closes it. */
	public static String readTxt(InputStream is, String strEncoding) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int len; (len = is.read(buf)) != -1;) {
				bos.write(buf, 0, len);
			}
			return bos.toString(strEncoding);
		} finally {
			is.close();
		}
	}
}
