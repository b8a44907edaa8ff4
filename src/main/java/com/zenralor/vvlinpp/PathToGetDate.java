package com.zenralor.vvlinpp;

import com.ring3.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Pulls the matches of a pattern out of a file or a text, one map a match. */
public class PathToGetDate {

	/**
	 * iKind 0 reads strSource as a UTF-8 file path, 1 takes it as the text itself. Each match gives
	 * a map with keys[i] holding group i+1. A file that can't be read gives no matches.
	 */
	public static ArrayList<HashMap<String, String>> getReg(int iKind, String strSource, String strPattern, String[] keys) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String strText = strSource;
		if (iKind == 0) {
			try {
				strText = FileUtil.readTxt(strSource, "utf-8");
			} catch (Exception ex) {
				return list;
			}
		}
		Matcher matcher = Pattern.compile(strPattern).matcher(strText);
		while (matcher.find()) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < keys.length && i < matcher.groupCount(); i++) {
				map.put(keys[i], matcher.group(i + 1));
			}
			list.add(map);
		}
		return list;
	}
}
