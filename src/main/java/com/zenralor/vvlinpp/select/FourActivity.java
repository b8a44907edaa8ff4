/*
 * Lists the names of the .mp3 files (extension in any case) lying directly in the ThirdRing/Audio
 * folder, sorted by path. Tapping a row opens RingdroidEditActivity with that file's absolute path
 * in the "filename" extra. mFiles and the adapter are filled in the same order, so a row's
 * position indexes mFiles.
 */
package com.zenralor.vvlinpp.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenralor.vvlinpp.R;
import com.zenralor.vvlinpp.cut.RingdroidEditActivity;
import com.ring3.util.RingUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** The Cut tab: the Audio folder's .mp3 rings; choosing one opens the cut editor on it. */
public class FourActivity extends Activity {

	private final ArrayList<File> mFiles = new ArrayList<File>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_list);
		ListView list = (ListView) findViewById(R.id.lv_list);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FourActivity.this, RingdroidEditActivity.class);
				intent.putExtra("filename", mFiles.get(position).getAbsolutePath());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both lists are rebuilt on each resume, so files that were added or deleted elsewhere
		// show up when the tab returns.
		mFiles.clear();
		mAdapter.clear();
		File[] files = new File(RingUtil.getRootPath() + "/ThirdRing/Audio/").listFiles();
		// listFiles returns null when the folder is missing or unreadable; the list then stays
		// empty.
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(".mp3")) {
					mFiles.add(file);
				}
			}
		}
		// File sorts by path string, so ring10.mp3 comes before ring2.mp3.
		Collections.sort(mFiles);
		for (File file : mFiles) {
			mAdapter.add(file.getName());
		}
	}
}
