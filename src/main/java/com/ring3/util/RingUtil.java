package com.ring3.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The ring folders (under /sdcard when external storage is mounted, else under /data) and
 * setting a ring file as the default ringtone, alarm or notification.
 */
public class RingUtil {

	public static String getRootPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return "/sdcard";
		}
		return "/data";
	}

	public static String getTempPath() {
		return getRootPath() + "/ThirdRing/tmp/";
	}

	/** The cached catalogue zip; its folder is made when missing. */
	public static String getZipFilePath() {
		FileUtil.folderExistOrCreate(getTempPath());
		return getTempPath() + "ringtonenew_xml.zip";
	}

	/**
	 * Puts the file's media row in again with only the flag of iType set, and makes it the default
	 * of that type. True when the row was inserted.
	 */
	public static boolean setRingtone(Context context, String strPath, int iType) {
		try {
			File file = new File(strPath);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, iType == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_ALARM, iType == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, iType == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
					new String[] { file.getAbsolutePath() });
			Uri rowUri = context.getContentResolver().insert(uri, values);
			if (rowUri == null) {
				return false;
			}
			RingtoneManager.setActualDefaultRingtoneUri(context, iType, rowUri);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
