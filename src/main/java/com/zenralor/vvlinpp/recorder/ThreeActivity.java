/*
 * Records the microphone as AAC in an MPEG-4 container into a new .m4a file in the ThirdRing/Audio
 * folder under RingUtil's root path. Record builds and starts a MediaRecorder held in mRecorder.
 * Stop and onPause both go through stopRecord, which stops, releases and clears it, so a non-null
 * mRecorder means a recording is running. After each successful start or stop the two buttons are
 * swapped to match that state, and the status text shows the file.
 */
package com.zenralor.vvlinpp.recorder;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralor.vvlinpp.R;
import com.ring3.util.FileUtil;
import com.ring3.util.RingUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The Record tab: records the microphone into a new file of the Audio folder until stopped. */
public class ThreeActivity extends Activity {

	private MediaRecorder mRecorder;
	private String mStrFile;
	private View mBtnRecord;
	private View mBtnStop;
	private TextView mTxtStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		mBtnRecord = findViewById(R.id.btn_record);
		mBtnStop = findViewById(R.id.btn_stop);
		mTxtStatus = (TextView) findViewById(R.id.txt_status);
		mBtnRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startRecord();
			}
		});
		mBtnStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopRecord();
			}
		});
	}

	/** A name from the time, with a counter added while a file of that name exists. */
	private static String newRecordFile(String strFolder) {
		String strBase = strFolder + "record_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String strFile = strBase + ".m4a";
		// If record_<time>.m4a exists, record_<time>_1.m4a, then _2 and so on are tried until a
		// free name turns up, so two recordings within the same second do not overwrite each
		// other.
		for (int i = 1; new File(strFile).exists(); i++) {
			strFile = strBase + "_" + i + ".m4a";
		}
		return strFile;
	}

	private void startRecord() {
		String strFolder = RingUtil.getRootPath() + "/ThirdRing/Audio/";
		FileUtil.folderExistOrCreate(strFolder);
		mStrFile = newRecordFile(strFolder);
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order, source then format then encoder then file, all
			// before prepare and start; otherwise it throws IllegalStateException, which the catch
			// below handles.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mStrFile);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception ex) {
			// On any failure the half-built recorder is released and set to null, so stopRecord
			// later sees no recording and the buttons keep their state.
			mRecorder.release();
			mRecorder = null;
			Toast.makeText(this, R.string.record_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		mBtnRecord.setEnabled(false);
		mBtnStop.setEnabled(true);
		mTxtStatus.setText(mStrFile);
	}

	private void stopRecord() {
		// Null means nothing is recording, so a second Stop tap, or onPause with no recording,
		// does nothing.
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException ex) {
			// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
			// instance when stop follows start at once; the unusable file is then deleted.
			new File(mStrFile).delete();
		}
		mRecorder.release();
		mRecorder = null;
		mBtnRecord.setEnabled(true);
		mBtnStop.setEnabled(false);
		String strMsg = getString(R.string.record_saved, mStrFile);
		mTxtStatus.setText(strMsg);
		Toast.makeText(this, strMsg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPause() {
		// Any recording ends as soon as the tab leaves the foreground, so the microphone is not
		// kept after the screen goes away.
		stopRecord();
		super.onPause();
	}
}
