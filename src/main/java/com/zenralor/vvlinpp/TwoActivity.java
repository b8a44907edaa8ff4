/*
 * Shows one folder of an online ring catalogue as an icon grid, searches the catalogue's ring
 * files, streams previews and downloads rings to set as ringtone, alarm, notification or contact
 * ring. Each onResume with a network runs LoadAsyncTask: off the main thread it prepares a merged
 * search index from a zip and turns it into catalogText, then on the main thread initData loads
 * the folder named by the "currentdir" extra into mGridInfo for GridAdapter. Search text is
 * matched against catalogText, and the hits fill the parallel scmus lists that SearchAdapter
 * shows. Background threads post UI work as numbered messages to myHandler. mCurPlayPos and
 * mLastPausePos carry the preview state that list rows and play() read.
 */
package com.zenralor.vvlinpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenralor.vvlinpp.menu.MenuActivity;
import com.zenralor.vvlinpp.recommended.AdActivity;
import com.ring3.util.AdsUtil;
import com.ring3.util.FileUtil;
import com.ring3.util.MultiDownloadNew;
import com.ring3.util.Protocals;
import com.ring3.util.RingUtil;
import com.ring3.util.WifiUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TwoActivity extends Activity {
	/**
	 * Holds each MultiDownloadNew started by DownloadTask; stopAllThreads casts every entry to
	 * MultiDownloadNew, so nothing else may be added.
	 */
	private ArrayList<Thread> mThreadsList = new ArrayList<Thread>();
	/**
	 * Number of LoadIconTask downloads in progress, read and changed from several background
	 * threads; a task waits while it is 2 or more.
	 */
	private volatile int miIconDownloads=0;
	/**
	 * True while a download runs; the cancel button sets it false, which ends DownloadTask's
	 * polling loop and leads to message -2.
	 */
	private boolean bIndownload=false;
	/**
	 * URL of the grid folder last clicked, set on the main thread and read by the thread that
	 * fetches that folder's index.
	 */
	private String strURLGen="";

	/**
	 * Four parallel lists for the whole catalogue, where the same index in each list describes the
	 * same ring; getList fills them with judge 0.
	 */
	List<String> musname=new ArrayList<String>();
	List<String> mussize=new ArrayList<String>();
	List<String> mustime=new ArrayList<String>();
	List<String> muspath=new ArrayList<String>();
	/**
	 * Search results in the same parallel layout, filled by getList with judge 1; an index here is
	 * a SearchAdapter row.
	 */
	List<String> scmusname=new ArrayList<String>();
	List<String> scmussize=new ArrayList<String>();
	List<String> scmustime=new ArrayList<String>();
	List<String> scmuspath=new ArrayList<String>();
	/**
	 * Records parsed from the merged search file by getsearchInit, keyed NAME, PATH, SIZE and
	 * DURATION.
	 */
	ArrayList<HashMap<String, String>> mCatalog=null;
	/**
	 * Records of the last search, from which the scmus lists are filled; null until message 20
	 * first runs.
	 */
	ArrayList<HashMap<String, String>> mResults=null;
	/**
	 * File name, appended to dir, that Unzip writes the merged index to and getsearchInit reads.
	 */
	String searchname="search.xml";
	/**
	 * Catalogue as text with one line per ring, built by getsearchInit and matched by message 20.
	 */
	StringBuffer catalogText = new StringBuffer();
	int loadTaskState =0;
	/**
	 * Main-thread handler used only to delay and repeat the typed-search check.
	 */
	Handler searchHandler=new Handler();
	private ProgressDialog dialog,downloadDialog;
	/**
	 * Codes for handler, not myHandler: LOAD_START shows progressBar and txtProgress, LOAD_FINISH
	 * hides them.
	 */
	public static  final int  LOAD_START=1001;
	public static  final int  LOAD_FINISH=1002;
	/**
	 * Shared by getusetime: the reset time in milliseconds and the last measured gap.
	 */
	static Long lStartTime=0L;
	static long lGap;
	/**
	 * Folder that the zip is unpacked into and where the merged search file lives; set in
	 * initCatalog.
	 */
	String dir ;
	String searchtxt;
	/**
	 * Text of the current search, written by getsearchresult before message 20 reads it on the
	 * main thread.
	 */
	String searchInput;
	/**
	 * Text seen at the last debounce check; the search runs once a check finds it unchanged.
	 */
	String preText;
	Boolean success;
	public int location;
	ListView lv_search;
	RelativeLayout list_search;
	ImageView forsearch;
	private EditText search_txt;


	//ListView Coding Start
	public TwoActivity() 
	{
		// Field initializers, including myHandler's near the end of the class, run before this
		// body, so the MyHandler made here is the one kept.
		myHandler = new MyHandler();
	}

	/**
	 * Resizes lv_search so all its rows are laid out at full height.
	 */
	protected synchronized void refreshListView() 
	{
		getRings();
	}


	protected void getRings() 
	{
		setListViewHeightBasedOnChildren(lv_search);
	}

	/**
	 * Sums each row's natural height plus the dividers between rows and sets that as the list's
	 * height. For 3 rows of 60 px and a 2 px divider: 180 + 2 * (3 - 1) = 184.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) 
	{

		// The adapter comes from lv_search while measuring and layout use the listView argument,
		// so the two must be the same list.
		ListAdapter listAdapter = lv_search.getAdapter();
		if (listAdapter != null)
		{
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) 
			{
				View listItem = listAdapter.getView(i, null, listView);
				// A measure spec of 0 is UNSPECIFIED with size 0, so each row reports the height
				// it wants rather than a fitted one.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();

			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			System.out.println("--------210------------"+params.height);
			listView.setLayoutParams(params);
		}

	}

	//ListView Coding END

	private MyPlayerThread myPlayThread;
	/**
	 * Called through run() directly, so each runs on the caller's thread and no new thread is
	 * started.
	 */
	private ListRunnable listRunnable=new ListRunnable();
	private GridRunnable gridRunnable=new GridRunnable();
	/**
	 * Folder listing for mCurURL: its list feeds GridAdapter, and strparentdir and each entry's
	 * strname build child URLs on click.
	 */
	private Protocals.MyInfo mGridInfo;
	private Protocals.MyInfo mList = null;
	private GridView mGridView;
	private Resources mResources;
	/**
	 * Folder URL from the "currentdir" extra, set in initData before refreshGridView reads it.
	 */
	private String mCurURL; 
	/**
	 * Replaced by a new GridAdapter each time initView runs.
	 */
	private GridAdapter mAdapter = new GridAdapter();
	private SearchAdapter searchAdapter =new SearchAdapter();
	/**
	 * One player shared by every preview; released in onDestroy, after which it cannot be used.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * -1 means no row. mCurPlayPos is the row drawn with a pause button; mLastPausePos is the row
	 * last paused, which play() resumes instead of restarting.
	 */
	private int mLastPausePos=-1;
	private int mCurPlayPos=-1;
	/**
	 * Full URL of the ring last played or downloaded; its last path segment names the local file
	 * in DownloadFinished and the set-as actions.
	 */
	private String mStrCurFile;
	private ProgressDialog mStreamingProgressDlg;
	private int miPageIndex=0;
	private int miPageTotal=0;

	//Start
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_ring_library);
		// The result is not used here; onResume repeats the check and acts on it.
		WifiUtil.isNetworkAvailable(this);
		
		search_txt=(EditText) findViewById(R.id.search_txt);
		search_txt.addTextChangedListener(watcher);
		list_search = (RelativeLayout) findViewById(R.id.list_search);
		lv_search = (ListView) findViewById(R.id.lv_search);
		lv_search.setAdapter(searchAdapter);
		mGridView=(GridView) findViewById(R.id.gridview);
		mGridView.setAdapter(mAdapter);
		progressBar = (ProgressBar) findViewById(R.id.img_progressbar);
		txtProgress = (TextView) findViewById(R.id.txt_progress);
		forsearch=(ImageView) findViewById(R.id.forsearch);
		forsearch.setOnClickListener(onclicklistener);

		// Shown by message 7 while a preview is prepared and closed by message 10. The stop button
		// clears both play positions, stops and resets the player and redraws the rows.
		mStreamingProgressDlg = new ProgressDialog(this);
		mStreamingProgressDlg.setTitle(R.string.mStreaming_title);
		mStreamingProgressDlg.setMessage(getString(R.string.mStreaming_message));
		mStreamingProgressDlg.setIndeterminate(true);
		mStreamingProgressDlg.setCancelable(true);
		mStreamingProgressDlg.setButton(getString(R.string.stop),new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	mCurPlayPos=-1;
		    	mLastPausePos=-1;
				mMediaPlayer.stop();
			  	mMediaPlayer.reset();
			  	myHandler.sendEmptyMessage(10);
			  	updateAdapter();
		    }
		});


		// Message 8 sets its "Loading n%" text and shows it. Cancel clears bIndownload before
		// stopping the threads, so the polling loop exits and sends -2.
		downloadDialog =new ProgressDialog(this);
		downloadDialog.setButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				bIndownload=false;
				stopAllThreads();
			}
		});


		// When a preview ends, the streaming dialog closes, the play state is cleared and rows go
		// back to play buttons; any exception is swallowed.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{
		    public void onCompletion(MediaPlayer mp) 
		    {
		      try
		      {
		    	    myHandler.sendEmptyMessage(10);
		    	    mCurPlayPos=-1;
		    		mLastPausePos=-1;
		    	    mMediaPlayer.reset();
		    	    updateAdapter();
		      }
		      catch (Exception ex)
		      {
		      }
		    }
		 });

		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
		{
			public void onBufferingUpdate(MediaPlayer mp, int percent) 
			{
				// Full buffering means the stream is ready, so the streaming dialog is closed.
				if (percent == 100) 
				{
					myHandler.sendEmptyMessage(10);
				}
			}
		});

		// Adds a banner ad to the top of the grid layout, using the unit id from AdsUtil.
		adView1= new AdView(this); 
		adView1.setAdUnitId(AdsUtil.str_Ads_Two);  
		adView1.setAdSize(AdSize.BANNER);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.gridview_layout_top);
		layout.addView(adView1);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView1.loadAd(adRequest);
	}
	
	private void init()
	{
		// Runs on every onResume with a network, so each resume reloads the search index and the
		// grid.
		new LoadAsyncTask().execute();
	}
		
	/**
	 * With s == 0 the start time resets; every call logs milliseconds since the last reset.
	 * Example: getusetime(0) at t = 1000, then getusetime(1) at t = 1350 logs a gap of 350.
	 */
	public static  void getusetime(int s){
		Date d=new Date();
		if(s == 0){
			lStartTime = d.getTime();
			Log.v("forget", s+" initialized");}
		lGap=d.getTime()-lStartTime;
		Log.v("forget", s+"-"+"Time Gap:" + lGap);
		
		
	}
	
	/**
	 * Search button: non-empty text runs the search and swaps the grid for the result list; empty
	 * text restores the grid and shows a no-results toast.
	 */
	private View.OnClickListener onclicklistener = new View.OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.forsearch:
				
				lv_search.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				if(!(search_txt.getEditableText().toString().equals("")))
				{getsearchresult(search_txt.getEditableText().toString());
					}
				else{
					lv_search.setVisibility(View.GONE);
					mGridView.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.noresource), Toast.LENGTH_SHORT).show();
				}
				
			}
		}
		
	};
	
	/**
	 * Without a network the grid is not loaded; MenuActivity.SetMapAction is broadcast and a toast
	 * shown. Either way the grid is shown, not the search list, and message 2 closes any loading
	 * dialog.
	 */
	protected void onResume() 
	{
		Boolean bConn =WifiUtil.isNetworkAvailable(this);
		if (bConn) 
		{
			init();
		} 
		else 
		{
			Intent setMapIntent = new Intent(MenuActivity.SetMapAction);
		    sendBroadcast(setMapIntent);
		    Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_no_wifi_connection),Toast.LENGTH_SHORT).show();
		}
		
			lv_search.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		searchAdapter.notifyDataSetChanged();
		myHandler.sendEmptyMessage(2);
		super.onResume();
	}

	Runnable searchRunnable ;
	/**
	 * Debounces typing: each edit stores the text in preText and posts a check after 700 ms. If
	 * the text still matches, the search runs; otherwise preText is updated and the check repeats
	 * every 1000 ms until the text stays still. Typing "ab" and stopping searches "ab" about 700
	 * ms later.
	 */
	private TextWatcher watcher = new TextWatcher() 
	{
		public void afterTextChanged(Editable s) 
		{
			searchRunnable = new Runnable(){
						         
				public void run() 
				{
					// Equal text means no edit since the last check, so typing has paused.
					if(search_txt.getEditableText().toString().equals(preText))
					{
						searchHandler.removeCallbacks(searchRunnable);
						// The search is skipped while exactly one result is held.
						if(scmusname.size()!=1){
							
							getsearchresult(search_txt.getEditableText().toString());//搜索方法
							Log.v("test22", "afterTextChanged called");
						}
					}
					else
					{
						 preText = search_txt.getEditableText().toString();
						 searchHandler.postDelayed(this, 1000);
					}
		         }
			};
			lv_search.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			preText = search_txt.getEditableText().toString();
			// Empty text shows no results, so the grid comes back with a toast.
			if(!(search_txt.getEditableText().toString().equals("")))
			{
				 searchHandler.postDelayed(searchRunnable, 700);
			}
			else
			{
				lv_search.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.noresource), Toast.LENGTH_SHORT).show();//提示没有资源
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};

	/**
	 * The worker thread only posts messages 20 and 30; both have delay 0 on the same handler, so
	 * on the main thread the regex search runs first and the list is rebound after.
	 */
	private void getsearchresult(String input)
	{
		searchInput = input;
		// ProgressDialog.show returns an already showing dialog; the worker thread dismisses it
		// after posting.
		final ProgressDialog prodia = ProgressDialog.show(this, "load","........");
		new Thread(){
			public void run() 
			{
				
				Message ms = new Message();
				ms.what=20; 
				myHandler.sendMessageDelayed(ms, 0);
				Message m = new Message();
				m.what=30; 
				myHandler.sendMessageDelayed(m, 0);
				prodia.dismiss();
				} 
			}.start();
			prodia.show();
		
	}
	
	//=====下载完成
	public void DownloadFinished()
	{
		String strMP3 =RingUtil.getRootPath() +"/ThirdRing/Audio/";
		strMP3 += mStrCurFile.substring(mStrCurFile.lastIndexOf('/') + 1);
		Uri data = Uri.parse("file://" + strMP3);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
		startdialog();
	}
	
	private void startdialog(){
		
		String strTitle = getResources().getString(R.string.title_download_end);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(strTitle);
		// The order of these labels must match the switch below: 0 ringtone, 1 alarm, 2
		// notification, 3 contact.
		CharSequence[] csarr = {getResources().getString(R.string.menu_ringtone),
								getResources().getString(R.string.menu_alarm),
								getResources().getString(R.string.menu_notification),
								getResources().getString(R.string.menu_contact_ring)};
		builder.setItems(csarr, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which) 
				{
				case 0:
					addAndSetRingtone(mStrCurFile, RingtoneManager.TYPE_RINGTONE);
					break;
				case 1:
					addAndSetRingtone(mStrCurFile, RingtoneManager.TYPE_ALARM);
					break;
				case 2:
					addAndSetRingtone(mStrCurFile, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setContactRingtoneEx(mStrCurFile);
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
		
	}
	
	/**
	 * Maps the ring URL to its local file the same way as DownloadFinished and passes the ringtone
	 * type to RingUtil; the caller ignores the result.
	 */
	private boolean addAndSetRingtone(String strFile, int iType) 
	{
		String strMP3 =RingUtil.getRootPath() +"/ThirdRing/Audio/";
		strMP3 += strFile.substring(strFile.lastIndexOf('/') + 1);
		return RingUtil.setRingtone(this, strMP3, iType);
	}
	
	/**
	 * Maps the ring URL to its local file, then looks it up in the media store through
	 * setContactRingtone.
	 */
	private void setContactRingtoneEx(String strFile)
	{
		Log.v("newinfo", "strFile = "+strFile);
		 String strMP3 =RingUtil.getRootPath() +"/ThirdRing/Audio/";
		 strMP3 += strFile.substring(strFile.lastIndexOf('/') + 1);

		 Log.v("newinfo", "strMP3 = "+strMP3);
		setContactRingtone(strMP3);
	}
	
	/**
	 * Redraws only the search rows; the grid has its own adapter.
	 */
	private void updateAdapter()
	{
		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds DownloadTask's three text parameters: source URL, local target and thread count. The
	 * target folder is on /sdcard when external storage is mounted, else /data; a URL ending
	 * "/a/b.mp3" gives "/sdcard/ThirdRing/Audio/b.mp3".
	 */
	private void onDownload(String strParam)
	{
		myHandler.sendEmptyMessage(8);
		DownloadTask task = new DownloadTask();
		Object[] o = new Object[3];
		
		o[0] = strParam;
		
		String strMP3Local;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) //如果外部储存可用	
			strMP3Local = "/sdcard/ThirdRing/Audio/";
		else		
			strMP3Local = "/data/ThirdRing/Audio/";
		
		strMP3Local += strParam.substring(strParam.lastIndexOf('/') + 1);
		o[1] = strMP3Local;
		
		// Passed as text in o[2] and parsed back by DownloadTask. MultiDownloadNew receives it as
		// its thread count.
		int iThreadnum = 3;
		o[2] = String.valueOf(iThreadnum);
		task.execute(o);
	}

	/**
	 * doInBackground starts the download and a watcher thread, then returns at once. The watcher
	 * polls every 200 ms and sends message 8 with the percentage, then 6 carrying the local path
	 * on 100%, or -2 if cancelled.
	 */
	class DownloadTask extends AsyncTask 
	{
		protected Object doInBackground(Object[] arrParams) 
		{
			// Set before any thread starts, so a cancel that clears it is seen by the watcher's
			// loop.
			bIndownload = true;
			String bookFolderTMP;
						
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) //如果外部储存可用	
				bookFolderTMP = "/sdcard/ThirdRing/tmp/";
			else			
				bookFolderTMP = "/data/ThirdRing/tmp/";
						
			// Text from o[2], "3" as built by onDownload.
			int startThread = Integer.parseInt((String)arrParams[2]);	
			
			System.out.println(arrParams[0]);
			System.out.println(arrParams[1]);
			System.out.println(bookFolderTMP);

			final String strObj = (String)arrParams[1];
			final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread,((String)arrParams[0]), 
																		((String)arrParams[1]), bookFolderTMP);
			
			// Registered so the cancel button and back key can stop it through stopAllThreads.
			mThreadsList.add(multiDownload);
			multiDownload.start();		
			myHandler.sendEmptyMessage(8);
		
			Thread tdDownload = new Thread(new Runnable() 
			{
				public void run() 
				{
					while (multiDownload.getPercentInt()<100 && bIndownload) 
					{
						try 
						{
							Thread.sleep(200);
							// Calls the class's own int overload directly on the watcher thread,
							// not the AsyncTask publishProgress path; it only posts messages or
							// closes the dialog.
							onProgressUpdate(multiDownload.getPercentInt());
						} 
						catch (InterruptedException e)
						{
							// An interrupt posts -1, which MyHandler has no case for, and the loop
							// keeps polling.
							Message m1 = new Message();
							m1.what = -1;
							myHandler.sendMessage(m1);
						}
					}
					
					Message m = new Message();
					
					// A cancel counts even at 100%: without bIndownload the result is -2 and the
					// set-as choices never open.
					if(multiDownload.getPercentInt() == 100 && bIndownload)
					{
						m.what = 6;
						m.obj = strObj;
					}
					else
					{
						m.what = -2;
						downloadDialog.dismiss(); 
					}
					myHandler.sendMessage(m);
				}
			});
		
			tdDownload.start();
		
			return true;
		}

		/**
		 * Posts message 8 with "n%" while downloading: 42 becomes "42%", shown as "Loading 42%".
		 * After a cancel it only closes the dialog.
		 */
		protected void onProgressUpdate(int iPercent) 
		{
			if(!bIndownload )
			{
				downloadDialog.dismiss();  
			}				
			else
			{
				Message m = new Message();
				m.what = 8;
				m.obj = iPercent+"%";
				myHandler.sendMessageDelayed(m, 0);
			}  
		}
	}
	
	/**
	 * Stops every download thread still running, then empties the list so later calls do not
	 * revisit finished downloads.
	 */
	public void stopAllThreads() 
	{
		for (int iIndex = 0; iIndex < mThreadsList.size(); iIndex++) 
		{
			MultiDownloadNew curThread = (MultiDownloadNew) mThreadsList.get(iIndex);
			if (curThread != null && curThread.isAlive())
				curThread.stopRun();
		}
		mThreadsList.clear();
	}
	
	//按返回退出
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back stops downloads and any preview before the key goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{	
			stopAllThreads();
			mMediaPlayer.stop();
		  	mMediaPlayer.reset();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A helper for the pause button, not the lifecycle onPause. Message 13 swaps the row back to
	 * play, and pause keeps the player's position so play() can resume it.
	 */
	private void onPause(ViewHolder viewhold, int position) 
	{
		Message msg = new Message();
		msg.what = 13;
		msg.obj = viewhold;
		myHandler.sendMessage(msg);
		mMediaPlayer.pause();
	}

	/**
	 * Streams on a new thread so prepare does not block the main thread. The record lookup checks
	 * that the row exists in mResults before the URL is built.
	 */
	private void onPlay(ViewHolder viewhold, final int position) 
	{
		new Thread(new Runnable() 
		{
			public void run() {
		
				HashMap<String, String> ring = getElements(position);
				if(ring!= null){
		// Same URL as mStrCurFile: url_root, then the path with "ringtonenew_xml" and "index1.xml"
		// removed, then the name. Path "ringtonenew_xml/pop/index1.xml" and name "a.mp3" give
		// url_root + "/pop/a.mp3".
		play(mResources.getString(R.string.url_root) +
				scmuspath.get(position).replaceAll("ringtonenew_xml", "").replaceAll("index1.xml", "")+scmusname.get(position));
				}else{
					Toast.makeText(TwoActivity.this, "error", Toast.LENGTH_SHORT);
				}
				}
				
			}).start();
		
	}

	/**
	 * Resumes when the same row was paused, else starts a new stream. Pause row 4 gives (cur -1,
	 * last 4); play row 4 gives (4, 4) and resumes; play row 2 gives (2, 4), so last is cleared
	 * and row 2 streams.
	 */
	private void play(String strmp3) 
	{
		System.out.println("play mp3="+strmp3);
		if(mLastPausePos==mCurPlayPos)
	  	{
	  		myHandler.sendEmptyMessage(10);
	  		mMediaPlayer.start();
	  	}
	  	else
	  	{
	  		mLastPausePos=-1; 
	  		
		  	// Any preview still sounding is stopped and reset before the new source is set.
		  	if(mMediaPlayer.isPlaying())
			{
				mMediaPlayer.stop();
		  		mMediaPlayer.reset();
			}
		
		  	// A Thread can be started only once, so later calls reuse the object and call run()
		  	// directly, which runs it on the calling thread, here onPlay's worker thread.
		  	if(myPlayThread==null)
		  	{
		  		myPlayThread = new MyPlayerThread();
		  		myPlayThread.setMP3(strmp3);
		  		myPlayThread.start();
		  	}
		  	else
		  	{
		  		myPlayThread.setMP3(strmp3);
		  		myPlayThread.run();
		  	}
	  	}

	}

	private void updateView() 
	{
	}

	/*****初始化信息，联网尝试读取数据	 */
	private void initCatalog(){
		
		RingUtil.getZipFilePath();
		String indexPath= RingUtil.getTempPath()+"ringtonenew_xml/index1.xml";
		String zipPath= RingUtil.getTempPath()+"ringtonenew_xml.zip";
		
		System.out.println(indexPath+FileUtil.getFileSize(indexPath)+"---"+FileUtil.fileExist(indexPath)+FileUtil.fileExist(zipPath));
		
	    // Unpacking and the merged search file use this fixed folder, while the checks above use
	    // RingUtil.getTempPath().
	    dir = "/storage/sdcard0/ThirdRing/tmp/";
		File zip = new File(zipPath); 
		Log.v("---", zip.length()+"");
		// File.length() is 0 for a missing file as well as an empty one, so a missing zip also
		// reaches the delete step below.
		if(!(FileUtil.fileExist(indexPath)) || ((!FileUtil.fileExist(zipPath))||zip.length()==0))
		{Log.v("---", "\ufffd\ufffd\u00fb\ufffd\ufffd\u05b4\ufffd\ufffd");
		
			if(zip.length()==0){
				try {
					FileUtil.delFile(zipPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			{
				String strZipFile = getString(R.string.url_root);
				Log.v("zxl","strZipFile input"+strZipFile);
				if(strZipFile.endsWith("/"))
					strZipFile = strZipFile.substring(0, strZipFile.length()-1);
				
				// The zip lives beside the catalogue root: "x/y/ring/" becomes "x/y/ring", then
				// "x/y/", then "x/y/ringtonenew_xml.zip".
				strZipFile = strZipFile.substring(0, strZipFile.lastIndexOf("/")+1);
				
				Log.v("zxl","strZipFile output"+strZipFile);
				strZipFile +="ringtonenew_xml.zip";
				String strZipDest = RingUtil.getZipFilePath();  
				Log.v("zxl","strZipDest output = "+strZipDest);
				
				if(!FileUtil.fileExist(strZipDest))
				{	
					Log.v("zxl",(new Date().getTime())+" getWebFile started = "+strZipDest);
					OneActivity.getWebFile(strZipFile, strZipDest);
					Log.v("zxl",(new Date().getTime())+" getWebFile ended = "+strZipDest);
				}
				try {
					// An unzip failure is only logged; getsearchInit still runs on whatever merged
					// file exists.
					Unzip(strZipDest,dir);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String path = dir+searchname;
		getsearchInit(path);
	}
	
	/*****搜索资源信息*/	
	private void getsearchInit(String path){
		System.out.println("---path--852--"+path);
		String strRegex = "<name>(.+?)</name><Type>(.+?)</Type>.*Size>(.+?)</.*Duration>(.+?)</Duration>";
		String[] keys = {"NAME","PATH","SIZE","DURATION"};
		// The first argument is 0 here, with a file path, and 1 in message 20, with the text
		// itself.
		mCatalog = PathToGetDate.getReg(0,path,strRegex,keys);
		System.out.println("--mlist--"+mCatalog.size());
		musname.clear();
		muspath.clear();
		mussize.clear();
		mustime.clear();
		catalogText.setLength(0);
		getList(mCatalog,keys,0);
		System.out.println("--------------------------------------------------"+musname.size());
		// One line per ring: |name||name|||path||||size|||||duration
		for(int i=0;i<musname.size();i++){
			// Name "a.mp3", path "p", size "12" and duration "30" give
			// "|a.mp3||a.mp3|||p||||12|||||30". The name is written twice so the search can match
			// in the first copy and capture the second whole.
			catalogText.append("|"+musname.get(i)).append("||"+musname.get(i)).append("|||"+muspath.get(i)).append("||||"+mussize.get(i)).append("|||||"+mustime.get(i))
				.append("\n");
		}
	}
	/**
	 * Appends each record's values to the list for its key position, the mus lists for judge 0 and
	 * the scmus lists for judge 1; other judge values add nothing. A missing key adds null, which
	 * keeps the lists aligned.
	 */
	private void getList(ArrayList<HashMap<String, String>> maps,String[] keys,int judge){
		for(int i=0;i<maps.size();i++){
			final HashMap<String, String> map = maps.get(i);
			for(int iMap=0; iMap<keys.length; iMap++)
			{
				Log.v("test", "i="+i+" iMap="+iMap+" value="+map.get(keys[iMap]));
				if(judge == 0){
					if(iMap == 0){
						musname.add(map.get(keys[iMap]));
					}else if (iMap == 1) {
						muspath.add(map.get(keys[iMap]));
					}else if (iMap == 2) {
						mussize.add(map.get(keys[iMap]));
					}else if (iMap == 3) {
						mustime.add(map.get(keys[iMap]));
					}
				}else if (judge == 1) {
					if(iMap == 0){
						scmusname.add(map.get(keys[iMap]));
					}else if (iMap == 1) {
						scmuspath.add(map.get(keys[iMap]));
					}else if (iMap == 2) {
						scmussize.add(map.get(keys[iMap]));
					}else if (iMap == 3) {
						scmustime.add(map.get(keys[iMap]));
					}
				}
			}
		}
	}
	/**
	 * Runs on the main thread from onPostExecute. initView sets up the dialog, adapter and click
	 * handlers; mResources must then be set before refreshGridView and the adapters read it.
	 */
	private void initData() 
	{

		findViewById(R.id.gridview);
		initView();
		mResources = getResources();
		System.out.println("--251--:"+mResources);
		mCurURL = getIntent().getExtras().getString("currentdir");
		// Runs refreshGridView synchronously on this thread, which posts message 3 to refresh the
		// grid when info arrives.
		gridRunnable.run();
	}

	/**
	 * Sends through handler, the LOAD_START/LOAD_FINISH handler, not myHandler.
	 */
	private void sendMessage(int id) 
	{
		Message msg = handler.obtainMessage(); 
		msg.what = id; 
		handler.sendMessage(msg); 

       }
	
	private void dismissProgress() 
	{
		progressBar.setVisibility(View.GONE); 
		txtProgress.setVisibility(View.GONE); 
	}
	
	private void showProgress() 
	{
		progressBar.setVisibility(View.VISIBLE); 
		txtProgress.setVisibility(View.VISIBLE); 
	}
	
	private void setProgressDialog() 
	{ 
			load_dialog = new ProgressDialog(this); 
			load_dialog.setMessage(getResources().getText(R.string.txt_loading).toString()); 
			load_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			load_dialog.show(); 
     } 
	
	/**
	 * Shows or hides the inline progress bar and text for LoadAsyncTask.
	 */
	Handler handler = new Handler() 
	{ 
		public void handleMessage(Message msg) 
		{ 
			super.handleMessage(msg);
	        switch(msg.what) 
	        { 
	        case LOAD_START: 
	        	showProgress();
	            break; 

	        case LOAD_FINISH: 
	        	dismissProgress();
	            break; 
	        } 
		} 
    }; 

	/**
	 * onPreExecute flags the load and shows the progress bar on the main thread; doInBackground
	 * builds the catalogue off it; onPostExecute hides the bar and loads the grid.
	 */
	private class LoadAsyncTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object... params) {
			initCatalog();
			return null;
		}
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			sendMessage(LOAD_FINISH);
			initData();
		}
		protected void onPreExecute()
		{
			super.onPreExecute();
			// loadTaskState = 1 tells initView not to show its own loading dialog while this task's
			// progress bar is up. The item click resets it to 0.
			loadTaskState=1;
			sendMessage(LOAD_START);
		}
		
		protected void onProgressUpdate(Object... values) 
		{
			super.onProgressUpdate(values);
		}
	}
	
	/***显示搜索结果***/
	class SearchAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			System.out.println("===============scmusname.size()==============="+scmusname.size());
			Log.v("test22", "SearchAdapter scmusname.size() = "+scmusname.size());
			return scmusname.size();
		}

		@Override
		public Object getItem(int position)
		{
			System.out.println("===============scmusname.size()==============="+scmusname.size());
			return scmusname.get(position);
		}

		@Override
		public long getItemId(int iIndex)
		{
			return iIndex;
		}
		
		/**
		 * Fills the row from the scmus lists with duration in "s" and size in "kb", for example
		 * "30s" and "12kb". Listeners are rebuilt on every bind because recycled views move
		 * between rows.
		 */
		@Override
		public View getView(int iIndex, View convertView, ViewGroup vgParent)
		{
			ViewHolder holder = null;
			
            if(convertView == null)
            {
            	System.out.println("403");
       		  holder = new ViewHolder();
                convertView = LayoutInflater.from(TwoActivity.this).inflate(R.layout.rings_library_item, null);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_ico);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_ring_title);
                holder.tv_length = (TextView) convertView.findViewById(R.id.tv_ring_length);          
                holder.tv_size = (TextView) convertView.findViewById(R.id.tv_ring_size);
                holder.btn_play = (ImageButton) convertView.findViewById(R.id.btn_play);
                holder.btn_pause = (ImageButton) convertView.findViewById(R.id.btn_pause);
                holder.btn_download = (ImageButton) convertView.findViewById(R.id.btn_download);
               convertView.setTag(holder);
            }
            else
            {
            	System.out.println("--422-");
            	holder = (ViewHolder) convertView.getTag();
            }
            
            // Reads mResults at this row; if it holds null, the row keeps the texts and listeners
            // from its last use.
            final HashMap<String, String> ring = getElements(iIndex);
            System.out.println("379:"+ring);
            if(ring!= null)
            {
            	holder.tv_title.setText(scmusname.get(iIndex));
              	holder.tv_length.setText(mResources.getString(R.string.txt_fileduration)+": "+scmustime.get(iIndex)+"s");
              	holder.tv_size.setText(mResources.getString(R.string.txt_filesize)+": "+scmussize.get(iIndex)+"kb");
               	holder.btn_download.setOnClickListener(new buttonListener(holder, iIndex));
              	
              	// Only the row at mCurPlayPos shows pause; every other row shows play.
              	if(mCurPlayPos!=iIndex)
              	{
              		holder.btn_play.setVisibility(View.VISIBLE);
              		holder.btn_play.setOnClickListener(new buttonListener(holder, iIndex));
              		holder.btn_pause.setVisibility(View.GONE);
              	}
              	else
              	{
              		holder.btn_play.setVisibility(View.GONE);
              		holder.btn_pause.setVisibility(View.VISIBLE);
              		holder.btn_pause.setOnClickListener(new buttonListener(holder, iIndex));
              	}
            } 
        
            return convertView;
		}
		
  
		 /**
		  * One listener class serves all three row buttons, telling them apart by comparing the
		  * clicked view's id with the holder's buttons.
		  */
		 class buttonListener implements View.OnClickListener
		  {
			private ViewHolder viewHolder;
			private int position;
			
			public buttonListener(ViewHolder vh,int pos)
			{
				viewHolder = vh;
				position = pos;
			}

			@Override
			public void onClick(View view) 
			{
				int vid = view.getId();
				if(vid == viewHolder.btn_play.getId())
				{	
					// Set before the redraw so this row switches to its pause button; message 7
					// then shows the streaming dialog while onPlay prepares the stream.
					mCurPlayPos = position;
					updateAdapter();
					getElements(position);
					System.out.println("---CategoryActivity-501--:"+scmuspath.get(position).replaceAll("ringtonenew_xml", "").replaceAll("index1.xml", ""));
					mStrCurFile =mResources.getString(R.string.url_root) +scmuspath.get(position).replaceAll("ringtonenew_xml", "").replaceAll("index1.xml", "")+scmusname.get(position);

					updateView();
					myHandler.sendEmptyMessage(7);
					onPlay(viewHolder,position);
				}
				else if(vid == viewHolder.btn_pause.getId())
				{
					// Records the paused row so the next play of it resumes in play() rather than
					// restarting.
					mCurPlayPos = -1;
					mLastPausePos=position;
					updateAdapter();
					updateView();
					onPause(viewHolder,position);
				}
				else if(vid == viewHolder.btn_download.getId())
				{
					// Stops any preview and clears the play state before downloading, so no row
					// stays in pause mode.
					mCurPlayPos = -1;
					mLastPausePos=-1;
					mMediaPlayer.stop();
				  	mMediaPlayer.reset();
					updateAdapter();
					getElements(position);
					mStrCurFile =mResources.getString(R.string.url_root) +scmuspath.get(position).replaceAll("ringtonenew_xml", "").replaceAll("index1.xml", "")+scmusname.get(position);
					onDownload(mStrCurFile);
				}

			}
		  
		  }
	}
	
public final class ViewHolder 
{
    public ImageView iv_img;
    public TextView tv_title;
    public TextView tv_length;
    public TextView tv_size;
    public ImageButton btn_play;
    public ImageButton btn_download;
    public ImageButton btn_pause;
}
	
	/**
	 * Asks Protocals for the folder info of mCurURL. On null the grid stays empty, since getSize
	 * returns 0; otherwise message 3 redraws it.
	 */
	protected synchronized void refreshGridView() 
	{
		mGridInfo = Protocals.getInstance(mResources).getCategoryInfos(mCurURL);
		System.out.println("refreshGridView-393-:"+mGridInfo);
		if (mGridInfo == null) 
		{
			System.out.println("mGridinfo is null");
		} 
		else
		{
			myHandler.sendEmptyMessage(3);
			
		}
	}
	
	class GridRunnable implements Runnable
	{
		public void run() 
		{
			refreshGridView();
		}
	}
		
	/**
	 * Runs on the main thread. -2 and 9 close the download dialog, 1 and 2 show and close the
	 * loading dialog, 3 redraws the grid, 4 and 5 handle icons, 6 ends a download, 7 and 10 show
	 * and close the streaming dialog, 8 shows progress, 11 to 13 update search rows, 20 searches
	 * and 30 rebinds the list.
	 */
	class MyHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			
			switch (msg.what) {

				case -2:
					downloadDialog.dismiss();
					break;

				// dialog is created in initView, so 1 and 2 do nothing before the grid first
				// loads.
				case 1:
					if (dialog != null)
					{
						dialog.show();
					}
				
					break;
					
				case 2:
					if (dialog != null)
					{
						dialog.dismiss();
					}
					break;
					
				case 3:
					mAdapter.notifyDataSetChanged();
					break;
					
				case 4: 
				{
					LoadedIcon loadedIcon = (LoadedIcon) msg.obj;
					// The background must be the AnimationDrawable set by GridAdapter. The bitmap
					// reference is dropped once it is shown.
					AnimationDrawable animDrawable =  (AnimationDrawable) (loadedIcon.iv.getBackground());
					if(animDrawable.isRunning()) 
					{
						animDrawable.stop();
					}
										
					if(loadedIcon.bmp != null)
					{
						loadedIcon.iv.setImageBitmap(loadedIcon.bmp);
						loadedIcon.bmp = null;
					}
					break;
				}
				
				// Starts the loading animation GridAdapter set as the icon's background; message 4
				// stops it when the icon arrives.
				case 5: 
				{
					CategoryHolder vh = (CategoryHolder) msg.obj;
					AnimationDrawable frame = (AnimationDrawable) vh.iv_img_cat.getBackground();
					if (frame != null)
				    {
						frame.start();
				    }
					break;
				}
									
				case 6:
				{	
					// A finished download shows a toast, then DownloadFinished indexes the file
					// and offers the set-as choices.
					if(downloadDialog != null)
					{
						downloadDialog.dismiss();
						Toast toast = Toast.makeText(TwoActivity.this, R.string.tip_download_end, 2000);
		      	    	toast.setGravity(Gravity.BOTTOM, 0, 0);
		       	     	toast.show();
		       	     	
		       	     	DownloadFinished();
					}
					break;
				}
				case 7: 
				{
					if (mStreamingProgressDlg != null)
					{		 
				    	mStreamingProgressDlg.show();
					}
					break;
				}
				
				case 8:
					if(downloadDialog != null) 
						if(bIndownload)
						{
							String strTitle = "Loading "+ msg.obj;
							downloadDialog.setMessage(strTitle);
							downloadDialog.show();
						}	
					break;
				
				case 9:
					if(downloadDialog != null)
						downloadDialog.dismiss(); 
					break;
					
				case 10:
					if (mStreamingProgressDlg != null)
						mStreamingProgressDlg.dismiss();
					break;
					
				case 11:
					updateAdapter();
					break;
					
				case 12:
					synchronized(lv_search)
					{
						ViewHolder vhs = (ViewHolder) msg.obj;
						vhs.btn_pause.setVisibility(View.VISIBLE);
						vhs.btn_play.setVisibility(View.GONE);
					}
					
					break;
				case 13:
					synchronized(lv_search)
					{
						ViewHolder vhs = (ViewHolder) msg.obj;
						vhs.btn_pause.setVisibility(View.GONE);
						vhs.btn_play.setVisibility(View.VISIBLE);
					}
					
					break;
					
				// Clearing the mus lists loses no search data, because the catalogue is already
				// held as text in catalogText. The scmus lists are cleared so results never mix with those
				// of an earlier search.
				case 20:
					musname.clear();
					muspath.clear();
					mussize.clear();
					mustime.clear();
					scmusname.clear();
					scmuspath.clear();
					scmussize.clear();
					scmustime.clear();
					// Matches lines written by getsearchInit,
					// "|name||name|||path||||size|||||duration". Pattern.quote keeps the typed
					// text literal, so characters such as "." or "(" in it match themselves. The
					// typed text is matched inside the first name copy, which must be followed by
					// mp3 and "||". The four groups then take the second name copy, the path, the
					// size and the duration, in the order of keys.
					String strRegex = "\\|.*"+Pattern.quote(searchInput)+".*.mp3\\|\\|(.+?)\\|\\|\\|(.+?)\\|\\|\\|\\|(.+?)\\|\\|\\|\\|\\|(.+)";
					String[] keys = {"SCNAME","SCPATH","SCSIZE","SCDURATION"};
					mResults = PathToGetDate.getReg(1,catalogText.toString(),strRegex,keys);
					System.out.println("------79-------"+mResults.size());
					 Log.v("test22", "getsearchresult mResults.size() = "+mResults.size());
					 getList(mResults,keys,1);
					 break;
				case 30:
					// A new adapter is bound so the list relayouts for the new result count.
					searchAdapter =new SearchAdapter();
					lv_search.setAdapter(searchAdapter);
					searchAdapter.notifyDataSetChanged();
					break;
			}
			super.handleMessage(msg);
		}
		
		private void dismissDownloadDialog()
		{
			sendEmptyMessage(9);
		}
		
		private void sendDownloadFinished()
		{
			Message msg = new Message();
			msg.what = 6;
			sendMessage(msg);
		}
		
		private void showDownloadDialog()
		{
			sendEmptyMessage(8);
		}


	};

	/**
	 * Creates the loading dialog and shows it unless LoadAsyncTask is running, then binds a new
	 * GridAdapter and sets the click handlers.
	 */
	protected void initView() 
	{
		dialog = new ProgressDialog(this);
		String strText= getResources().getString(R.string.txt_loading);	
		dialog.setMessage(strText);
		
		if (loadTaskState == 0)
			dialog.show();

		mAdapter = new GridAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView parent, View view, int position,
					long id) 
			{
				myHandler.sendEmptyMessage(1);
				 // The child folder URL is url_root + strparentdir + "/" + strname; parent "pop"
				 // and name "rock" give url_root + "pop/rock".
				 strURLGen = mResources.getString(R.string.url_root)+
								mGridInfo.strparentdir+"/"+mGridInfo.list.get(position).strname;
				Log.v("zxl","strURLGen__:"+strURLGen);
				
				// The index fetch is network work, so it runs on a new thread; startActivity is
				// called from that thread.
				new Thread(new Runnable() 
				{
					public void run()
					{
						loadTaskState=0;
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("currentdir", strURLGen);
						intent.putExtras(bundle);
						Log.v("zxl", "_____________1 called ");
						// The child folder's index decides the next screen. An index containing
						// "<Type>File</Type>" opens RingLibraryActivity; anything else opens
						// another TwoActivity for the subfolder. When the fetch returns null,
						// nothing is opened and the loading dialog is closed.
						String strcontent = Protocals.getWebContent(strURLGen + "/index1.xml");
						System.out.println("strcontent-340--:"+strcontent);
						Log.v("zxl", "_____________2 called ");
						if (strcontent != null)
						{
							if (strcontent.indexOf("<Type>File</Type>") != -1)
							{
								
								System.out.println("this is file!");
								intent.setClass(TwoActivity.this, RingLibraryActivity.class);
							}
							else
							{
								
								System.out.println("this is folder!");
								intent.setClass(TwoActivity.this, TwoActivity.class);
							}
							Log.v("zxl", "_____________3 called ");
							startActivity(intent);
							Log.v("zxl", "_____________3 called ");
						}
						else
						{
							myHandler.sendEmptyMessage(2);
						}
						
					}
				}).start();
			}
		});
		
		// Returning true consumes the long press, so no item click follows it.
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			public boolean onItemLongClick(AdapterView parent, View view,
					int position, long id) 
			{
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		System.out.println("onStart......");
		// On the first start dialog is still null, so this shows nothing; on a later start it
		// reopens the loading dialog until onResume's message 2.
		myHandler.sendEmptyMessage(1);
		super.onStart();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		System.out.println("onPostCreate......");
		myHandler.sendEmptyMessage(2);
		super.onPostCreate(savedInstanceState);
	}
	
	private int getSize()
	{
		// Returns 0 until folder info with a list exists, so the grid is empty before
		// refreshGridView succeeds.
		return ((mGridInfo != null && mGridInfo.list != null) ? mGridInfo.list.size() : 0);
	}
	
	/**
	 * No bounds check; callers pass adapter positions below getSize().
	 */
	private Protocals.CategoryInfo getElement(int index)
	{
		return mGridInfo.list.get(index);
	}
	
	private HashMap<String, String> getElements(int index)
	{
		// The scmus lists are filled from mResults in the same order, so a row index of SearchAdapter
		// addresses the same entry here. mResults stays null until the first search.
		return mResults.get(index);
	}
	
	class GridAdapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			return getSize();
		}

		@Override
		public Object getItem(int iIndex)
		{
			return getElement(iIndex);
		}

		@Override
		public long getItemId(int iIndex)
		{
			return iIndex;
		}
		
		@Override
		public View getView(int iIndex, View convertView, ViewGroup vgParent)
		{
			// Uses the icon cached as root/ThirdRing/ico_img/<strname>.png when it has content.
			// Otherwise it downloads url_ico + strname + ".png" with LoadIconTask, and message 5
			// plays the loading animation meanwhile.
			CategoryHolder holder = null;

          if(convertView == null)
          {
        		  holder = new CategoryHolder();
                  convertView = LayoutInflater.from(TwoActivity.this).inflate(R.layout.grid_item, null);
                  holder.iv_img_cat = (ImageView) convertView.findViewById(R.id.iv);
                  holder.tv_cat_title = (TextView) convertView.findViewById(R.id.tv_tile);
                  holder.tv_cat_count = (TextView) convertView.findViewById(R.id.tv_num);
                  convertView.setTag(holder);
          }
          else
          {
          	holder = (CategoryHolder) convertView.getTag();
          }
          
          final Protocals.CategoryInfo curinfo = getElement(iIndex);
          
          String localIco =RingUtil.getRootPath() +"/ThirdRing/ico_img/";
          File file = new File(localIco + curinfo.strname+".png"); 
          if(file.exists()  && (file.length() != 0))
          {
        	  Bitmap bmp = BitmapFactory.decodeFile(localIco + curinfo.strname+".png");
	          if(bmp != null)
	          {
	      		holder.iv_img_cat.setImageBitmap(bmp);
	          }
	          holder.tv_cat_title.setText(curinfo.strname);
	          holder.tv_cat_count.setText("("+curinfo.strSize+")");
          }
          else
          {
        	  // Also true for a missing file, since File.length() is 0 then, so the delete is
        	  // attempted before every download.
        	  if(file.length() == 0)
        	  {
  				  FileUtil.delFile(localIco + curinfo.strname+".png");
  			  }
              
        	  String strico =  mResources.getString(R.string.url_ico) + curinfo.strname+".png";  	          
        	  
        	  LoadIconTask task = new LoadIconTask(holder.iv_img_cat);
        	  Object[] o ={strico};
        	  task.execute(o);

        	  holder.tv_cat_title.setText(curinfo.strname);
        	  holder.tv_cat_count.setText("("+curinfo.strSize+")");
          
        	  // Loading animation until the icon has been downloaded
        	  holder.iv_img_cat.setBackgroundResource(R.anim.anim);
        	  Message msg = new Message();
        	  msg.what = 5;
        	  msg.obj = holder;
        	  myHandler.sendMessage(msg);
          }        
      	 
          return convertView;
		}
  
	}
	
	public final class CategoryHolder 
	{
	    public ImageView iv_img_cat;
	    public TextView tv_cat_title;
	    public TextView tv_cat_count;
	}
	
	/**
	 * Opens the URL with a 10 s connect timeout and decodes the stream. It returns null when an
	 * IOException occurs or BitmapFactory cannot decode the data.
	 */
	public static Bitmap getHttpBitmap(String url)
    {
        URL myFileUrl = null;
        Bitmap bitmap = null;

        try
        {
            myFileUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        try
        {
            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

	/**
	 * Payload of message 4: the ImageView to fill and its downloaded bitmap, which may be null.
	 */
	class LoadedIcon
	{
		ImageView iv;
		Bitmap bmp;
	}
	
	/**
	 * Waits for a download slot, fetches the icon, writes it as PNG to the cache folder, and posts
	 * message 4 to show it and stop the animation.
	 */
	class LoadIconTask extends AsyncTask 
	{
		private ImageView mImageView;
		
		public LoadIconTask(ImageView iv)
		{
			mImageView = iv;
		}
		
        protected void onCancelled() 
        {  
			super.onCancelled();
		}  
        protected void onPreExecute() 
        {  
            super.onPreExecute(); 
        }  
        
		 protected Object doInBackground(Object[] arrParams) 
        {  
			 // At most two icon downloads at a time
			 while(miIconDownloads >= 2)
			 {
				try 
				{
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			 }
			 miIconDownloads++;
			 
			 String url=(String) arrParams[0];
			 // Null when the fetch or decoding fails; the file below is still written.
			 final Bitmap bmp = getHttpBitmap(url);
			 
	        String localIco =RingUtil.getRootPath() +"/ThirdRing/ico_img/";
	        
	        if(!FileUtil.fileExist(localIco))
			{
	        	try {
					FileUtil.createFolder(localIco);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	        
	        // The icon's local name is the last URL segment. Since the URL is url_ico + strname +
	        // ".png", this is the same name GridAdapter checks under ico_img, as long as strname
	        // holds no "/".
	        String localFileName = (String)arrParams[0];
	       localFileName = localFileName.substring(localFileName.lastIndexOf("/")+1);
	        Log.v("zxl", "localFileName =  "+localFileName);
			 File file = new File(localIco + localFileName);	      
			  try 
		      {
		        FileOutputStream fos = new FileOutputStream(file);
		        // The file is created even when the download failed. The zero-length file this
		        // leaves is deleted by GridAdapter and fetched again.
		        if (bmp != null)
		        {
		          bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		        }
		        fos.close();
		      } catch (FileNotFoundException e) {
		        e.printStackTrace();
		      } catch (IOException e) {
		        e.printStackTrace();
		      }
		      Log.v("zxl", "localFilePath =  "+localIco + localFileName);
			
			// The main thread handles message 4, where the bitmap is set on the view.
			new Thread(new Runnable(){
			public void run() {
				Message msg = new Message();
				msg.what = 4;
				LoadedIcon loadedIcon = new LoadedIcon();
				loadedIcon.iv = mImageView;
				loadedIcon.bmp = bmp;
				msg.obj = loadedIcon;
				myHandler.sendMessage(msg);
				}	
			}).start();
			miIconDownloads--;
			return true; 
        }

		protected void onPostExecute(String strtxt) 
        {   
			super.onPostExecute(strtxt); 
        } 
	}
	
	/**
	 * Holds the URL to play; run() resets the shared player, sets the source, prepares it, which
	 * blocks until ready, and starts playback.
	 */
	class MyPlayerThread extends Thread
	{
	      private String mstrMP3;
	      
	      public MyPlayerThread()
	      {
	      }
	      
	      public void setMP3(String strmp3)
	      {
	    	  mstrMP3=strmp3;
	      }
	      
	      public void run()
	      { 
	    	 try
	    	 { 
	    		 System.out.println("play mp3="+mstrMP3);
	    		 mMediaPlayer.reset();
	    		 mMediaPlayer.setDataSource(mstrMP3);
	    		 mMediaPlayer.prepare();
	    		 mMediaPlayer.start();
	    	} 
	    	 catch (Exception ex) 
	    	{
	    		ex.printStackTrace();
	    		mMediaPlayer.start();
	    	}
	      }
	 }
	
	class ListRunnable implements Runnable
	{
		public void run() 
		{
			refreshListView();
		}
	}

	/**
	 * Shows a message whose OK button closes this activity.
	 */
	public void showInfoNoWifi(String msgTitle, String msgString) 
	{
        new AlertDialog.Builder(this).setTitle(msgTitle)
                                              .setMessage(msgString)
                                              .setPositiveButton(getResources().getString(R.string.alert_ok_button),
                                            		  				 new DialogInterface.OnClickListener() 
                                            		  				 {
                                            							 	public void onClick(DialogInterface dialog, int which) 
                                            							 	{
                                            							 		finish();
                                            							 	}
     	                                            				 })
                                             .show();
    }
	/**
	 * Finds the media store row whose _data equals "/mnt" + path, then the path itself. For
	 * "/sdcard/ThirdRing/Audio/b.mp3" it tries "/mnt/sdcard/ThirdRing/Audio/b.mp3" first. The
	 * first column's value becomes the id in a content URI passed to ChooseContactActivity.
	 */
	public void setContactRingtone(String strFile) 
	{
		Log.v("newinfo", "strFile = "+strFile);
		Intent intent = new Intent();
		Cursor cursor1 = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,null,"_data=?", new String[] {"/mnt" + strFile}, null);
		if(cursor1.getCount() > 0)
		{
			cursor1.moveToFirst();
			int id = cursor1.getInt(0);
			cursor1.close(); 
			Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""+id);
			intent.setData(uri);
			intent.setClass(this, ChooseContactActivity.class);
			startActivity(intent);  
		}
		else
		{
			cursor1.close();
			Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,null,"_data=?", new String[] {strFile}, null);
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				int id = cursor.getInt(0);
				cursor.close(); 
				Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""+id);
				intent.setData(uri);
				intent.setClass(this, ChooseContactActivity.class);
				startActivity(intent);  
			}
			else
			{
				cursor.close();
				String strMsg = "File synconization ongoing and please try again!";
				Toast.makeText(this, strMsg, 5000).show();
			}
		}
	}

	/**
	 * Downloads the catalogue zip to RingUtil.getZipFilePath() if absent, using the same URL rule
	 * as initCatalog, then shows the given dialog.
	 */
	class DownloadZipTask extends AsyncTask
	{
		private ProgressDialog dialogIn ;
		public DownloadZipTask(ProgressDialog dialog)
		{
			dialogIn =dialog;
		}
        protected void onCancelled() {  
			super.onCancelled();
		}  
        protected void onPreExecute() {  
            super.onPreExecute();
        }  
        
		 protected Object doInBackground(Object[] arrParams) { 
			 
	        	{
	        		String strZipFile = getString(R.string.url_root);
	 				Log.v("zxl","strZipFile input"+strZipFile);
	 				if(strZipFile.endsWith("/"))
	 					strZipFile = strZipFile.substring(0, strZipFile.length()-1);
	 				
	 				strZipFile = strZipFile.substring(0, strZipFile.lastIndexOf("/")+1);
	 				
	 				Log.v("zxl","strZipFile output"+strZipFile);
	        		strZipFile +="ringtonenew_xml.zip";
	        		String strZipDest = RingUtil.getZipFilePath();  
	        		Log.v("zxl","strZipDest output = "+strZipDest);
	        		
	        		if(!FileUtil.fileExist(strZipDest))
	        		{	
	        			Log.v("zxl",(new Date().getTime())+" getWebFile started = "+strZipDest);
	        			OneActivity.getWebFile(strZipFile, strZipDest);
	        			Log.v("zxl",(new Date().getTime())+" getWebFile ended = "+strZipDest);
	        		}
	        	}
	        	if(dialogIn !=null)
	        	{
	        		dialogIn.show();
	        	}

			return true; 
        }

		protected void onPostExecute(String strtxt)
        {   
			super.onPostExecute(strtxt);
        } 
	}
	
	// Unpacks every file of the zip and writes their merged contents to destination + searchname
	public void Unzip(String zipFile, String destination) throws IOException {
	
		StringBuffer sb = new StringBuffer();
		// Entries whose resolved path lies outside destination, such as names holding "../", are
		// skipped.
		String destPath = new File(destination).getCanonicalPath();
		ZipFile zip = new ZipFile(zipFile);
		for (Enumeration<?> en = zip.entries(); en.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) en.nextElement();
			
			if (!entry.isDirectory()) 
			{
				File file = new File(destination, entry.getName());
				if (!file.getCanonicalPath().startsWith(destPath + File.separator))
				{
					continue;
				}
				InputStream is = zip.getInputStream(entry);
				if (!file.getParentFile().exists())
				{
					file.getParentFile().mkdirs();
				}
				BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
				byte[] buf = new byte[8192];
		
				int length = 0;
				while ((length = is.read(buf)) != -1) 
				{
					os.write(buf, 0, length);
				}
				os.close();
				is.close();
				// Set once any file has been written.
				success = true;
				String strName = file.getAbsolutePath();
				System.out.println("--96-:"+strName);
				String strCont = FileUtil.readTxt(strName,"utf-8");
				// Every "File" in the text becomes the entry name, so "<Type>File</Type>" in
				// "ringtonenew_xml/pop/index1.xml" turns into that path, which getsearchInit reads
				// as PATH.
				strCont = strCont.replace("File",entry.toString());
				sb.append(strCont);
			}
		}
		zip.close();
		// Joined without a separator, so destination must end with "/", as dir does.
		String filePathAndName = destination + searchname;
        try {
        	   FileUtil.createFile(filePathAndName,sb.toString());
		} catch (Exception e) {
				e.printStackTrace();
		}
	
	}

	@Override
	protected void onDestroy()
	{
		mMediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * Back opens AdActivity and closes this screen in place of the default back behaviour.
	 */
	@Override
	public void onBackPressed() 
	{
		Intent intent = new Intent();
		intent.setClass(this, AdActivity.class);
		this.startActivity(intent);
		this.finish();
	}
	
	private ProgressBar progressBar;
	private TextView txtProgress;
	private ProgressDialog load_dialog = null;
	private String mPath = RingUtil.getRootPath() +"/ThirdRing";
	private MyHandler myHandler = new MyHandler();

	private AdView adView1;
	private AdView adView2;
}
