package com.ring3.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's version as last started, kept serialized in filesDirPath, and whether this start is
 * a first run or a new version.
 */
public class PackageInfos implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String FILE_NAME = "pkginfo.ser";

	public static String filesDirPath;
	private static PackageInfos shareObject;

	public String pkgVersion;
	public boolean updateStatus;

	/** Loads and holds the saved object; null when none was saved yet. */
	public static PackageInfos getShareAdObject() {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(filesDirPath + FILE_NAME));
			try {
				shareObject = (PackageInfos) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			shareObject = null;
		}
		return shareObject;
	}

	public static void SetShareADObject(PackageInfos obj) {
		shareObject = obj;
	}

	public static void SaveShareADObject() throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filesDirPath + FILE_NAME));
		try {
			out.writeObject(shareObject);
		} finally {
			out.close();
		}
	}
}
