/*
 * Startup screen that records the installed version, clears cached ringtone data after a version
 * change and copies bundled assets to storage once. It then loads ad info on a background task
 * while a spinner shows. LoadTask posts LOAD_BEGIN and LOAD_FINISH through sendMessage to the
 * handler, which shows and dismisses the dialog, starts MenuActivity and finishes this screen.
 * onCreate must run InitPkgInfo before reading pkgObj.updateStatus, because pkgObj stays null
 * until then.
 */
package com.zenralor.vvlinpp.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenralor.vvlinpp.OneActivity;
import com.zenralor.vvlinpp.R;
import com.zenralor.vvlinpp.recommended.NewReObjectList;
import com.ring3.util.FileUtil;
import com.ring3.util.PackageInfos;
import com.ring3.util.RingUtil;
import com.ring3.util.WifiUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class Splash extends Activity {

	private ProgressDialog load_dialog = null;
	public static final int LOAD_BEGIN = 101;
	public static final int LOAD_FINISH = 102;

	PackageInfo info;
	public static String pkgName;
	PackageInfos pkgObj;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		getPermission(this);
		PackageInfos.filesDirPath = getFilesDir()+"/";
		InitPkgInfo();
		InitPackage();
		String zipFile = RingUtil.getZipFilePath();
		
		Boolean bwifi = WifiUtil.isNetworkAvailable(this);

		// updateStatus is true on first run or when the versionName differs from the stored one,
		// so the zip path and the ringtonenew_xml temp folder are handed to FileUtil's delete
		// calls.
		if (pkgObj.updateStatus) {
			FileUtil.delFile(zipFile);
			try{
				String folderPath = RingUtil.getTempPath() + "ringtonenew_xml";
				FileUtil.delAllFile(folderPath);
			}catch (IOException e1){
				e1.printStackTrace();
			}
			System.out.println("------shifoujinru1l1--");
			
		}

		// The task starts only after the version check and asset copy above have finished on the
		// main thread.
		LoadTask task = new LoadTask();
		task.execute();
	}

	/**
	 * 检查权限
	 * 
	 * @param context
	 */
	private void getPermission(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm
					.getPackageInfo(context.getPackageName(), 0);
			// pkgName is kept in a public static field, so other classes can read it once this
			// onCreate has run.
			pkgName = pi.packageName;
			System.out.println("---------" + pkgName);
			PackageInfo pkgInfo = pm.getPackageInfo(pkgName,
					PackageManager.GET_PERMISSIONS);
			String[] perArray = pkgInfo.requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void InitPkgInfo() {
		try {
			pkgObj = PackageInfos.getShareAdObject();
			String newVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// Three cases: with no stored object, a new one is created and marked for update; a
			// stored 1.0 against an installed 1.1 marks the update and records 1.1; names that are
			// equal, ignoring case, clear the flag.
			if (pkgObj == null) {
				pkgObj = new PackageInfos();
				pkgObj.updateStatus = true;
				pkgObj.pkgVersion = newVersion;
				PackageInfos.SetShareADObject(pkgObj);
			}
			else if(!pkgObj.pkgVersion.equalsIgnoreCase(newVersion)){
				pkgObj.updateStatus = true;
				pkgObj.pkgVersion = newVersion;
			}else {
				pkgObj.updateStatus = false;
			}
			// The object is saved in each case so the set or cleared flag persists; any exception
			// is only printed.
			PackageInfos.SaveShareADObject();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private class LoadTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			NewReObjectList.InitADInfo();
			
			try {
				// Holds the splash for an extra 1.5 seconds after InitADInfo returns.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			// The finish code goes through the handler like LOAD_BEGIN, so both are handled in
			// posting order on the handler's queue.
			sendMessage(LOAD_FINISH);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			sendMessage(LOAD_BEGIN);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}
	}

	@SuppressWarnings("deprecation")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The code travels in arg1, matching sendMessage, and any other value is ignored.
			switch (msg.arg1) {
			case LOAD_BEGIN:
				setProgressDialog();
				break;
			case LOAD_FINISH:
				// load_dialog is null only if LOAD_BEGIN was never handled, since
				// setProgressDialog is its only assignment.
				if (load_dialog != null) {
					load_dialog.dismiss();
				}
				Intent intent = new Intent().setClass(Splash.this,
						MenuActivity.class);
				startActivity(intent);
				Splash.this.finish();
				break;
			}
		}
	};

	private void sendMessage(int choose) {
		Message msg = handler.obtainMessage();
		msg.arg1 = choose;
		handler.sendMessage(msg);
	}

	private void setProgressDialog() {
		load_dialog = new ProgressDialog(this);
		load_dialog.setMessage(getResources().getText(R.string.loading)
				.toString());
		load_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		load_dialog.show();
	}

	/**
	 * Copies assets only once. A marker file named after app_name in the bookmark folder records
	 * that the copy ran. PNG assets go to ico_img and all others to the audio folder. The marker
	 * is written once the assets were listed, even if one of them could not be copied.
	 */
	private void InitPackage() {
		String sBookMarkFolder;
		String audioFolder;
		// When external storage is mounted, the sdcard paths are used; otherwise both folders fall
		// back under /data.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			sBookMarkFolder = "/sdcard/ThirdRing/BookMark/";
			audioFolder = "/sdcard/ThirdRing/Audio/";
		} else {
			sBookMarkFolder = "/data/ThirdRing/BookMark/";
			audioFolder = "/data/ThirdRing/Audio/";
		}

		FileUtil.folderExistOrCreate(sBookMarkFolder);
		String markerPath = sBookMarkFolder
				+ getResources().getString(R.string.app_name);
		// An existing marker skips listing and copying entirely.
		if (FileUtil.fileExist(markerPath)) {
		} else {
			try {
				File ringtoneFile = new File(audioFolder);
				if (!ringtoneFile.exists()) {
					ringtoneFile.mkdirs();
				}
				String[] files = getResources().getAssets().list("");
				for (int i = 0; i < files.length; i++) {
					// Files are routed by suffix: "icon.png" goes to ico_img under RingUtil's root
					// path, and "a.mp3" goes into audioFolder.
					if (files[i].endsWith(".png")) {
						String icoFolder = RingUtil.getRootPath() + "/ThirdRing/ico_img/";
						File icoFile = new File(icoFolder);
						if (!icoFile.exists()) {
							icoFile.mkdirs();
						}
						releaseAssetRes(files[i], icoFolder + files[i]);
					} else {
						releaseAssetRes(files[i], audioFolder + files[i]);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// releaseAssetRes catches its own IOExceptions, so only errors thrown outside it,
				// such as from list, reach this return; the marker then stays unwritten and the
				// copy is tried again on the next launch.
				return;
			}
			try {
				FileUtil.createFile(markerPath, markerPath);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void releaseAssetRes(String source, String dest) {
		File destFile = new File(dest);
		// An existing destination file is kept as it is, so an asset copied earlier is never
		// overwritten.
		if (destFile.exists()) {
			return;
		}
		OutputStream os = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			is = getAssets().open(source);
			bis = new BufferedInputStream(is);
			os = new FileOutputStream(dest);
			bos = new BufferedOutputStream(os);
			// Copies in 1024-byte chunks and writes only len bytes per read, so a 2500-byte asset
			// takes reads of 1024, 1024 and 452.
			byte[] temp = new byte[1024];
			for (int len; (len = bis.read(temp)) != -1;) {
				bos.write(temp, 0, len);
				bos.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Removing the partial file keeps the exists check above from treating it as a
			// finished copy next time.
			destFile.delete();
		} finally {
			// Each stream is closed separately with its own catch, so one failed close does not
			// skip the rest.
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void getZipFile() {
		String strZipFileName = getString(R.string.url_root);
		Log.v("zxl", "strZipFile input" + strZipFileName);
		// The trailing slash is dropped first so lastIndexOf finds the parent: "a/b/c/" becomes
		// "a/b/c", is cut to "a/b/", and then the zip name is appended.
		if (strZipFileName.endsWith("/")) {
			strZipFileName = strZipFileName.substring(0,
					strZipFileName.length() - 1);
		}
		int pos = strZipFileName.lastIndexOf("/") + 1;
		strZipFileName = strZipFileName.substring(0, pos);
		Log.v("zxl", "strZipFile output" + strZipFileName);
		strZipFileName += "ringtonenew_xml.zip";
		String strZipDest = RingUtil.getZipFilePath();
		Log.v("zxl", "strZipDest output = " + strZipDest);
		// The download is skipped when a file already exists at the zip path.
		if (!FileUtil.fileExist(strZipDest)) {
			Log.v("zxl", new Date().getTime() + " getWebFile started = "
					+ strZipDest);
			OneActivity.getWebFile(strZipFileName, strZipDest);
			Log.v("zxl", new Date().getTime() + " getWebFile ended = "
					+ strZipDest);
		}
	}

}
