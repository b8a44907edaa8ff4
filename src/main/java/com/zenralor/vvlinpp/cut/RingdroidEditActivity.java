/*
 * Writes a time slice of an MP3 as a new file. onSave checks the start and end seconds, and
 * cutFrames reads the whole file and walks MPEG frame headers one after another. Each frame's
 * length and duration come from its header bits through the BITRATES and SAMPLE_RATES tables. The
 * kept frames are written under the Audio folder with a millisecond timestamp in the name, and the
 * result or error shows in mTxtInfo and a toast.
 */
package com.zenralor.vvlinpp.cut;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralor.vvlinpp.R;
import com.ring3.util.RingUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The cut editor ("filename" extra): Save writes the MPEG audio frames whose time lies between
 * the start and end seconds to a new file in the Audio folder.
 */
public class RingdroidEditActivity extends Activity {

	/**
	 * Rows are chosen by MPEG version and layer. Columns are bitrate index 1 to 14 in kbps.
	 */
	private static final int[][] BITRATES = {
			{ 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 }, // MPEG 1, layer I
			{ 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 }, // MPEG 1, layer II
			{ 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 }, // MPEG 1, layer III
			{ 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 }, // MPEG 2 and 2.5, layer I
			{ 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } }; // MPEG 2 and 2.5, layers II, III
	/**
	 * Indexed by the header's two sample-rate bits; the value 3 is rejected before lookup.
	 */
	private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

	private String mStrFile;
	private EditText mEditStart;
	private EditText mEditEnd;
	private TextView mTxtInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor);
		mStrFile = getIntent().getStringExtra("filename");
		((TextView) findViewById(R.id.txt_filename)).setText(new File(mStrFile).getName());
		mEditStart = (EditText) findViewById(R.id.edit_start);
		mEditEnd = (EditText) findViewById(R.id.edit_end);
		mTxtInfo = (TextView) findViewById(R.id.txt_info);
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSave();
			}
		});
	}

	private void onSave() {
		double dStart;
		double dEnd;
		try {
			dStart = Double.parseDouble(mEditStart.getText().toString());
			dEnd = Double.parseDouble(mEditEnd.getText().toString());
		} catch (NumberFormatException ex) {
			// Text that does not parse gives a 0-0 range, which the next check reports as a bad
			// range.
			dStart = dEnd = 0;
		}
		String strMsg;
		if (dEnd <= dStart || dStart < 0) {
			strMsg = getString(R.string.cut_bad_range);
		} else {
			try {
				byte[] frames = cutFrames(mStrFile, dStart, dEnd);
				if (frames.length == 0) {
					strMsg = getString(R.string.cut_no_frames);
				} else {
					// Drops a trailing .mp3 in any case: "Song.MP3" becomes "Song", saved as
					// "Song_<millis>.mp3".
					String strName = new File(mStrFile).getName().replaceFirst("(?i)\\.mp3$", "");
					File dest = new File(RingUtil.getRootPath() + "/ThirdRing/Audio/", strName + "_"
							+ System.currentTimeMillis() + ".mp3");
					FileOutputStream os = new FileOutputStream(dest);
					try {
						os.write(frames);
					} finally {
						os.close();
					}
					strMsg = getString(R.string.cut_saved, dest.getAbsolutePath());
				}
			} catch (IOException ex) {
				strMsg = ex.toString();
			}
		}
		mTxtInfo.setText(strMsg);
		Toast.makeText(this, strMsg, Toast.LENGTH_LONG).show();
	}

	/**
	 * The frames of strFile that start at or after dStart seconds and before dEnd, after a leading
	 * ID3v2 tag; scanning stops at the first byte that is not a frame header.
	 */
	static byte[] cutFrames(String strFile, double dStart, double dEnd) throws IOException {
		RandomAccessFile file = new RandomAccessFile(strFile, "r");
		byte[] data;
		try {
			data = new byte[(int) file.length()];
			file.readFully(data);
		} finally {
			file.close();
		}
		int iPos = 0;
		if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// The tag size uses 7 bits per byte. For example, bytes 0, 0, 2, 1 give (2<<7)|1 =
			// 257, so frames start at 10 + 257 = 267.
			int iSize = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
			// Flag bit 0x10 marks a 10-byte footer, which is also skipped. A size past the end of
			// the file leaves no frames.
			iPos = 10 + iSize + ((data[5] & 0x10) != 0 ? 10 : 0);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		double dTime = 0;
		while (iPos + 4 <= data.length) {
			int h1 = data[iPos + 1] & 0xff;
			int h2 = data[iPos + 2] & 0xff;
			int iVersion = (h1 >> 3) & 3; // 0: MPEG 2.5, 2: MPEG 2, 3: MPEG 1
			int iLayer = 4 - ((h1 >> 1) & 3); // 1, 2 or 3
			int iBitrate = (h2 >> 4) & 15;
			int iRate = (h2 >> 2) & 3;
			// Stops at the first header that lacks the 11-bit sync, or that has the reserved
			// version, reserved layer, free or bad bitrate, or reserved sample rate. Any data
			// after that point is dropped.
			if ((data[iPos] & 0xff) != 0xff || (h1 & 0xe0) != 0xe0 || iVersion == 1 || iLayer == 4
					|| iBitrate == 0 || iBitrate == 15 || iRate == 3) {
				break;
			}
			boolean bMpeg1 = iVersion == 3;
			// The table index is iBitrate-1 because index 0 was rejected. MPEG 2 and 2.5 share
			// rows 3 and 4.
			int iKbps = BITRATES[bMpeg1 ? iLayer - 1 : (iLayer == 1 ? 3 : 4)][iBitrate - 1];
			// MPEG 2 halves the base rate and MPEG 2.5 quarters it: 44100 becomes 22050 or 11025.
			int iSampleRate = SAMPLE_RATES[iRate] >> (bMpeg1 ? 0 : (iVersion == 2 ? 1 : 2));
			int iPadding = (h2 >> 1) & 1;
			int iSamples = iLayer == 1 ? 384 : (iLayer == 3 && !bMpeg1 ? 576 : 1152);
			int iLength = iLayer == 1 ? (12000 * iKbps / iSampleRate + iPadding) * 4
					: (iSamples / 8) * 1000 * iKbps / iSampleRate + iPadding;
			// A frame cut off by the end of the file is left out.
			if (iPos + iLength > data.length) {
				break;
			}
			// A frame is kept by its start time. With 1152 samples at 44100 Hz, each frame adds
			// about 0.026 s.
			if (dTime >= dStart && dTime < dEnd) {
				out.write(data, iPos, iLength);
			}
			dTime += (double) iSamples / iSampleRate;
			iPos += iLength;
		}
		return out.toByteArray();
	}
}
