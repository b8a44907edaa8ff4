/*
 * Shows one remote folder's rings. LoadTask fetches the folder's index1.xml off the main thread
 * and fills mRings, and the adapter draws a row from each map. mCurPlayPos marks the one row that
 * shows pause instead of play. A download runs in a MultiDownloadNew while a main-thread handler
 * polls it every 200 ms. At 100% the handler offers three system sound types, or a contact through
 * ChooseContactActivity.
 */
package com.zenralor.vvlinpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ring3.util.MultiDownloadNew;
import com.ring3.util.Protocals;
import com.ring3.util.RingUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rings of one file category ("currentdir" extra), read from its index1.xml: each row plays,
 * pauses or downloads its ring, and a download ends with the choice of what to set it as.
 */
public class RingLibraryActivity extends Activity {

	/**
	 * Only entries typed File match, so Folder lines in the same index are skipped. The three
	 * groups fill NAME, SIZE and DURATION in the order of KEYS.
	 */
	private static final String RING_LINE = "<name>(.+?)</name><Type>File</Type><Size>(.+?)</Size><Duration>(.+?)</Duration>";
	private static final String[] KEYS = { "NAME", "SIZE", "DURATION" };

	private final ArrayList<HashMap<String, String>> mRings = new ArrayList<HashMap<String, String>>();
	private final RingAdapter mAdapter = new RingAdapter();
	private final MediaPlayer mMediaPlayer = new MediaPlayer();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mStrCurDir;
	/**
	 * -1 means no row is shown as playing.
	 */
	private int mCurPlayPos = -1;
	private ProgressDialog mDownloadDlg;
	private MultiDownloadNew mDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_list);
		mStrCurDir = getIntent().getStringExtra("currentdir");
		// Trimming the trailing slash keeps one slash in the built URLs: ".../Pop/" becomes
		// ".../Pop", which gives ".../Pop/index1.xml" and ".../Pop/<name>".
		if (mStrCurDir.endsWith("/")) {
			mStrCurDir = mStrCurDir.substring(0, mStrCurDir.length() - 1);
		}
		((ListView) findViewById(R.id.lv_list)).setAdapter(mAdapter);
		mDownloadDlg = new ProgressDialog(this);
		mDownloadDlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// mDownload is always assigned in onDownload before the dialog is shown,
						// so cancel stops the current download.
						mDownload.stopRun();
					}
				});
		new LoadTask().execute();
	}

	@Override
	protected void onDestroy() {
		mMediaPlayer.release();
		super.onDestroy();
	}

	private class LoadTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			// A failed fetch yields an empty list, which the UI shows as no rows.
			String strContent = Protocals.getWebContent(mStrCurDir + "/index1.xml");
			return strContent == null ? new ArrayList<HashMap<String, String>>()
					: PathToGetDate.getReg(1, strContent, RING_LINE, KEYS);
		}

		protected void onPostExecute(ArrayList<HashMap<String, String>> rings) {
			// Replacing the list in onPostExecute keeps every change to mRings on the main thread,
			// where the adapter reads it.
			mRings.clear();
			mRings.addAll(rings);
			mAdapter.notifyDataSetChanged();
		}
	}

	private String getRingUrl(int iPos) {
		return mStrCurDir + "/" + mRings.get(iPos).get("NAME");
	}

	private void onPlay(final int iPos) {
		// The row switches to pause right away, before the stream is ready.
		mCurPlayPos = iPos;
		mAdapter.notifyDataSetChanged();
		final String strUrl = getRingUrl(iPos);
		// Setting a URL source and calling prepare run on a worker thread so the UI is not held
		// up. Calling reset first lets the same player move from one ring to another.
		new Thread(new Runnable() {
			public void run() {
				try {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(strUrl);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	private void onPause(int iPos) {
		// The row switches back to play whatever state the player is in. Only a player that is
		// playing gets paused.
		mCurPlayPos = -1;
		mAdapter.notifyDataSetChanged();
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	/** Downloads the ring over 3 threads into the Audio folder, showing the percentage. */
	private void onDownload(int iPos) {
		// Any playing ring is paused first.
		onPause(iPos);
		final String strDest = RingUtil.getRootPath() + "/ThirdRing/Audio/" + mRings.get(iPos).get("NAME");
		mDownload = new MultiDownloadNew(3, getRingUrl(iPos), strDest, RingUtil.getTempPath());
		mDownload.start();
		mDownloadDlg.setMessage("Loading 0%");
		mDownloadDlg.show();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				int iPercent = mDownload.getPercentInt();
				// 100 is reached only once the joined file exists, so the set-as choice always
				// gets a whole file.
				if (iPercent == 100) {
					mDownloadDlg.dismiss();
					Toast.makeText(RingLibraryActivity.this, R.string.tip_download_end, Toast.LENGTH_SHORT).show();
					chooseSetAs(strDest);
				} else if (mDownload.isAlive()) {
					mDownloadDlg.setMessage("Loading " + iPercent + "%");
					mHandler.postDelayed(this, 200);
				} else {
					mDownloadDlg.dismiss();
				}
			}
		}, 200);
	}

	private void chooseSetAs(final String strFile) {
		CharSequence[] items = { getString(R.string.menu_ringtone), getString(R.string.menu_alarm),
				getString(R.string.menu_notification), getString(R.string.menu_contact_ring) };
		final int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM,
				RingtoneManager.TYPE_NOTIFICATION };
		new AlertDialog.Builder(this).setTitle(R.string.title_download_end)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Items 0 to 2 map to the types at the same index. Item 3, the contact
						// entry, lies past the end of types.
						if (which < types.length) {
							RingUtil.setRingtone(RingLibraryActivity.this, strFile, types[which]);
						} else {
							setContactRingtone(strFile);
						}
					}
				}).show();
	}

	/** Hands the file's media row to ChooseContactActivity; without a row yet, asks to retry. */
	private void setContactRingtone(String strFile) {
		// Looks up the media row whose DATA column equals the downloaded path.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.MediaColumns.DATA + "=?", new String[] { strFile }, null);
		if (cursor != null && cursor.moveToFirst()) {
			// The first column of the matching row is appended to the external audio URI.
			Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + cursor.getInt(0));
			cursor.close();
			startActivity(new Intent(this, ChooseContactActivity.class).setData(uri));
		} else {
			Toast.makeText(this, "File synconization ongoing and please try again!", Toast.LENGTH_LONG).show();
		}
	}

	private class RingAdapter extends BaseAdapter {
		public int getCount() {
			return mRings.size();
		}

		public Object getItem(int iPos) {
			return mRings.get(iPos);
		}

		public long getItemId(int iPos) {
			return iPos;
		}

		public View getView(final int iPos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row skips inflation. Every field and listener is set again below, so
				// it shows and acts on its current position.
				convertView = LayoutInflater.from(RingLibraryActivity.this).inflate(R.layout.rings_library_item, null);
			}
			HashMap<String, String> ring = mRings.get(iPos);
			((TextView) convertView.findViewById(R.id.tv_ring_title)).setText(ring.get("NAME"));
			((TextView) convertView.findViewById(R.id.tv_ring_length)).setText(
					getString(R.string.txt_fileduration) + ": " + ring.get("DURATION") + "s");
			((TextView) convertView.findViewById(R.id.tv_ring_size)).setText(
					getString(R.string.txt_filesize) + ": " + ring.get("SIZE") + "kb");
			ImageButton btnPlay = (ImageButton) convertView.findViewById(R.id.btn_play);
			ImageButton btnPause = (ImageButton) convertView.findViewById(R.id.btn_pause);
			btnPlay.setVisibility(iPos == mCurPlayPos ? View.GONE : View.VISIBLE);
			btnPause.setVisibility(iPos == mCurPlayPos ? View.VISIBLE : View.GONE);
			btnPlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onPlay(iPos);
				}
			});
			btnPause.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onPause(iPos);
				}
			});
			convertView.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onDownload(iPos);
				}
			});
			return convertView;
		}
	}
}
