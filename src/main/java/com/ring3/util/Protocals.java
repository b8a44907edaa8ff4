package com.ring3.util;

import android.content.res.Resources;

import com.zenralor.vvlinpp.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the ring host's category indexes: each folder below url_root holds an index1.xml with
 * one category a line, "<name>Pop</name><Type>Folder</Type><Size>2</Size>".
 */
public class Protocals {

	private static final Pattern CATEGORY = Pattern.compile("<name>(.+?)</name>.*?<Size>(.+?)</Size>");
	private static Protocals instance;
	private final Resources mResources;

	private Protocals(Resources resources) {
		mResources = resources;
	}

	public static synchronized Protocals getInstance(Resources resources) {
		if (instance == null || instance.mResources != resources) {
			instance = new Protocals(resources);
		}
		return instance;
	}

	/**
	 * The categories of strURL's index1.xml, with strparentdir the URL's path below url_root ("" at
	 * the root, "/Pop" below it). Null when the index can't be fetched.
	 */
	public MyInfo getCategoryInfos(String strURL) {
		if (strURL.endsWith("/")) {
			strURL = strURL.substring(0, strURL.length() - 1);
		}
		String strContent = getWebContent(strURL + "/index1.xml");
		if (strContent == null) {
			return null;
		}
		MyInfo info = new MyInfo();
		String strRoot = mResources.getString(R.string.url_root);
		if (strRoot.endsWith("/")) {
			strRoot = strRoot.substring(0, strRoot.length() - 1);
		}
		info.strparentdir = strURL.startsWith(strRoot) ? strURL.substring(strRoot.length()) : "";
		Matcher matcher = CATEGORY.matcher(strContent);
		while (matcher.find()) {
			CategoryInfo category = new CategoryInfo();
			category.strname = matcher.group(1);
			category.strSize = matcher.group(2);
			info.list.add(category);
		}
		return info;
	}

	/** The body of strURL as UTF-8 text, or null when it can't be fetched. */
	public static String getWebContent(String strURL) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(strURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return FileUtil.readTxt(conn.getInputStream(), "utf-8");
		} catch (Exception ex) {
			return null;
		}
	}

	public static class MyInfo {
		public String strparentdir;
		public ArrayList<CategoryInfo> list = new ArrayList<CategoryInfo>();
	}

	public static class CategoryInfo {
		public String strname;
		public String strSize;
	}
}
