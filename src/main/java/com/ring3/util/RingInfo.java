package com.ring3.util;

/** One ring of a list: its title, path, size and whether its row shows the play button. */
public class RingInfo {

	private static String currentdir;

	public String strTitle;
	public String strDir;
	public long lFilesize;
	public boolean bPlayOn;

	public static void setCurrentdir(String strDir) {
		currentdir = strDir;
	}

	public static String getCurrentdir() {
		return currentdir;
	}
}
