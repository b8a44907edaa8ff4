/*
 * Shows the audio files in the ThirdRing Audio folder as a paged list, newest first, seven rows
 * per page, with a banner ad on top. Each row can play or pause its file or open a popup menu. The
 * menu can make the file the default ringtone, alarm or notification, give it to a picked contact,
 * open it in the cut editor, or delete it. On first launch the bundled assets are copied into that
 * folder. The list is rebuilt from disk after each page change, each resume and each finished
 * playback. Playback runs in an AsyncTask on its own MediaPlayer, while a second player only reads
 * durations.
 */
package com.zenralor.vvlinpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenralor.vvlinpp.cut.RingdroidEditActivity;
import com.zenralor.vvlinpp.menu.ExitActivity;
import com.zenralor.vvlinpp.recommended.AdActivity;
import com.ring3.util.AdsUtil;
import com.ring3.util.Down;
import com.ring3.util.FileUtil;
import com.ring3.util.OtherUtil;
import com.ring3.util.RingInfo;
import com.ring3.util.RingUtil;
import com.ring3.util.WifiUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * The whole list lives in mList. The paging state is miPageIndex and miPageTotal, and the adapter
 * reads both through getSize and getElement. getLocalRings must run before updateView, because
 * updateView clamps the page index against the total that getLocalRings computes.
 */
public class OneActivity extends Activity{


    /**
     * Rows per page. calcTotalPages, getSize, getElement and setElement all split mList into pages
     * of this size.
     */
    private static final int   NUMPERPAGE=7;
    private ListView    mLvRing;
    private ImageButton mBtnPrev;
    private ImageButton mBtnNext;
    private AdView adView;//GoogleAds
    /**
     * Stays false until the first onResume. That resume is skipped because onCreate has already
     * loaded the list, and each later resume reloads it.
     */
    private boolean mbResume=false;

    /**
     * Filled by assignToContactInit and read back in onActivityResult once the contact picker
     * returns.
     */
    private String  strFileLocation = "";
    private String  strSuccMessage  = "";
    private String  strErrMessage   = "";
    private ProgressDialog          dialog;
    private playAudioTask pAudio;
    /**
     * Zero-based page index. Prev and Next move it by one, and updateView clamps it to the range 0
     * to miPageTotal-1.
     */
    private int miPageIndex=0;
    private int miPageTotal=0;
    /**
     * Player that actually plays a ring. playAudioTask replaces it on each play, and stopRingPlay
     * and the delete action stop it.
     */
    private MediaPlayer mPlayer;
    private boolean     mbPause=false;
    /**
     * All files found by getLocalRings, newest first. Each page shows a slice of this list.
     */
    private final ArrayList<RingInfo>   mList = new ArrayList<RingInfo>(); //all rings
    private final MyAdapter             mAdapter = new MyAdapter();
    /**
     * Only probes durations for the rows and runs MyPlayerRunnable. It is reset after each use so
     * setDataSource can be called again.
     */
    private final MediaPlayer mMediaPlayer   = new MediaPlayer();
    private final MyHandler   mHandler       = new MyHandler();
    /**
     * Popup menu for the settings button. A new one is built on each click, after the old one is
     * dismissed.
     */
    private QuickActionActivity mQuickAction  = null;
    private final LocalRunnable runnable      = new LocalRunnable();
    /**
     * Path of the ring chosen with a play button. playAudioTask reads this field directly when it
     * loads the player.
     */
    private         String mStrCurFile;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ExitActivity.addActivity receives this activity before super.onCreate runs.
        ExitActivity.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_rings);
        dialog = new ProgressDialog(this);
        String strText=getResources().getString(R.string.txt_loading);
        dialog.setMessage(strText);
        // Copies the bundled assets on first launch, so the folder that getLocalRings scans is
        // filled before the list is loaded.
        InitPackage();
        RingUtil.getZipFilePath();
        String strDest = RingUtil.getTempPath();

        strDest += "ringtonenew_xml";


        // GoogleAds
        adView = new AdView(this);
        adView.setAdUnitId(AdsUtil.str_Ads_One);
        adView.setAdSize(AdSize.BANNER);// GoogleAds
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.gridview_layout_top);// GoogleAds
        layout.addView(adView);// GoogleAds
        AdRequest adRequest = new AdRequest.Builder().build();// GoogleAds
        adView.loadAd(adRequest);// GoogleAds

        initView();
        mLvRing.setAdapter(mAdapter);
        String strStatus = Environment.getExternalStorageState();
        // Read-only and shared storage show an alert whose OK button finishes the activity, and
        // the list is not loaded.
        if(strStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showFinalAlert(getResources().getText(R.string.sdcard_readonly));
        }else if(strStatus.equals(Environment.MEDIA_SHARED)) {
            showFinalAlert(getResources().getText(R.string.sdcard_shared));
        }else {
            // When storage is not mounted the alert is shown, but the code below still tries to
            // load the list. Any exception from that load is swallowed.
            if(!strStatus.equals(Environment.MEDIA_MOUNTED)) {
                showFinalAlert(getResources().getText(R.string.no_sdcard));
            }

            try{
                getLocalRings();
                updateView();
            }catch (Exception e){}
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
     */
    private void showFinalAlert(CharSequence message) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getText(R.string.alert_title_failure))
                .setMessage(message)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Stops the probe player if it is playing, then releases it. The playback player is
        // released too, if it was ever created.
        if(mMediaPlayer.isPlaying())
        {
            mMediaPlayer.stop();
        }
        mMediaPlayer.release();
        if(mPlayer != null)
        {
            mPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the probe player. The playback player is stopped in onPause through
        // stopRingPlay.
        if(mMediaPlayer.isPlaying())
        {
            mMediaPlayer.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopRingPlay();
    }

    @Override
    protected void onResume() {
        // The first resume comes right after onCreate, which has already loaded the list. Later
        // resumes reload it, for example after the editor or contact picker returns.
        if(mbResume){
            runnable.run();
        }else{
            mbResume=true;
        }
        // Hides the loading dialog, which downloadZipFile may have shown.
        if (dialog!=null){
            dialog.dismiss();
        }
        super.onResume();
    }


    /**
     * Reloads mList from disk, clamps the page and redraws. Because the RingInfo objects are
     * rebuilt, every row shows its play button again.
     */
    protected void refreshListView() {
        getLocalRings();
        updateView();
        mAdapter.notifyDataSetChanged();
    }


    /**
     * The loading dialog is shown here and dismissed only in onResume. The download runs on a new
     * thread and only if no file exists at the zip path yet.
     */
    private void downloadZipFile(){
        Boolean bConn = WifiUtil.isNetworkAvailable(OneActivity.this);
        if(bConn){
            dialog.show();
            new Thread(new Runnable() {
                public void run() {
                    String strZipFile = getString(R.string.url_root);
                    Log.v("zxl","strZipFile input" + strZipFile);
                    // Drops a trailing slash so that lastIndexOf finds the slash before the last
                    // path segment. For a root ending in "/x/y/", the text becomes ".../x/y" and
                    // then ".../x/", and the zip name is appended to that.
                    if (strZipFile.endsWith("/")) {
                        strZipFile = strZipFile.substring(0, strZipFile.length() - 1);
                    }
                    strZipFile = strZipFile.substring(0, strZipFile.lastIndexOf("/") + 1);
                    Log.v("zxl","strZipFile output" + strZipFile);
                    strZipFile +="ringtonenew_xml.zip";

                    String strZipDest = RingUtil.getZipFilePath();
                    Log.v("zxl","strZipDest output = " + strZipDest);
                    // An existing zip file is never downloaded again.
                    if (!FileUtil.fileExist(strZipDest)) {
                        Log.v("zxl",new Date().getTime() + " getWebFile started = " + strZipDest);
                        getWebFile(strZipFile, strZipDest);
                        Log.v("zxl",new Date().getTime() + " getWebFile ended = " + strZipDest);
                    }
                }
            }).start();
        }else{
            showInfoNoWifi(getString(R.string.txt_wifi_none_title),
                    getString(R.string.txt_no_wifi_connection));
        }
    }

    /**
     * Binds the buttons and list once. Both paging buttons stop playback, move the page, reload
     * and redraw.
     */
    private void initView() {
        mBtnPrev=(ImageButton)findViewById(R.id.btn_prev);
        mBtnNext=(ImageButton)findViewById(R.id.btn_next);
        mLvRing =(ListView)findViewById(R.id.lv_ring);
        mBtnPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopRingPlay();
                // May go to -1 or past the last page here. updateView then clamps it back into
                // range.
                miPageIndex--;
                getLocalRings();
                updateView();
                mAdapter.notifyDataSetChanged();
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopRingPlay();
                miPageIndex++;
                getLocalRings();
                updateView();
                mAdapter.notifyDataSetChanged();
            }
        });
        mLvRing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("zxl",position + "clicked!");
            }
        });

        // After a probe or MyPlayerRunnable playback finishes, this returns the probe player to
        // idle so it can accept a new data source.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                try{
                    mMediaPlayer.reset();
                }catch(Exception ex){

                }
            }
        });

    }

    /**
     * Deletes the target first, so success means only that a new file exists after the download.
     * Calling run() directly runs the Down work on the caller's thread.
     */
    public static boolean getWebFile(String strURL, String strDestFile) {
        FileUtil.delFile(strDestFile);
        Log.v("zxl","getWebContent: strURL=" + strURL);
        Log.v("zxl","getWebContent: strDestFile=" + strDestFile);
        Down dload = new Down(0, strURL, strDestFile);
        dload.run();

        return FileUtil.fileExist(strDestFile);
    }

    /**
     * Information alert with an OK button that only closes it.
     */
    public void showInfoNoWifi(String msgTitle, String msgString) {
        new AlertDialog.Builder(OneActivity.this)
                .setTitle(msgTitle)
                .setMessage(msgString)
                .setPositiveButton(
                        getResources().getString(R.string.alert_ok_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).show();
    }

    /**
     * Clamps the page index, then shows Prev only past page 0 and Next only before the last page.
     * With 0 pages the index first becomes -1 and then 0, and both buttons are hidden.
     */
    private void updateView()
    {
        if(miPageIndex>=miPageTotal)
        {
            miPageIndex=miPageTotal -1;
        }
        if(miPageIndex <0)
        {
            miPageIndex=0;
        }
        // Prev is hidden on the first page.
        if(miPageIndex <=0)
        {
            mBtnPrev.setVisibility(View.GONE);
        }else{
            mBtnPrev.setVisibility(View.VISIBLE);
        }
        // Next is shown only when at least one page follows.
        if(miPageIndex <miPageTotal -1)
        {
            mBtnNext.setVisibility(View.VISIBLE);
        }else
        {
            mBtnNext.setVisibility(View.GONE);
        }


    }


    /**
     * Rounds up. For example, 15 items give 15/7 = 2 with remainder 1, so 3 pages. 14 items give
     * exactly 2 pages and 0 items give 0 pages.
     */
    private int calcTotalPages(int count)
    {
        int iPages=count/NUMPERPAGE;
        if(count%NUMPERPAGE !=0)
        {
            iPages+=1;
        }
        return iPages;
    }


    /**
     * Scans the Audio folder under RingUtil.getRootPath(), skips subfolders, and adds one RingInfo
     * per file with bPlayOn true, so each row starts with its play button. The page total is
     * updated only when the folder exists.
     */
    protected void getLocalRings()  {
        if(mList.size()>0){
            mList.clear();
        }
        String strDir = RingUtil.getRootPath();
        strDir += "/ThirdRing/Audio/";
        File file = new File(strDir);
        if(file.exists()) {
            File subFiles[] = file.listFiles();
            // Sorted newest first by last-modified time, so the first page shows the most recent
            // files.
            Arrays.sort(subFiles, new sortByTime());

            for(int iIndex = 0; iIndex< subFiles.length; iIndex ++) {
                File curFile = subFiles[iIndex];
                if(curFile.isFile()) {

                    try{
                        RingInfo ringInfo = new RingInfo();
                        ringInfo.strTitle = curFile.getName();
                        ringInfo.strDir = curFile.getAbsolutePath();
                        ringInfo.lFilesize = curFile.length();
                        ringInfo.bPlayOn = true;
                        mList.add(ringInfo);
                    }catch (Exception ex)
                    {

                    }
                }
            }
            // Page count comes from the number of files actually added.
            miPageTotal=calcTotalPages(mList.size());
            Log.v("zxl","mList.size() = " + mList.size());
            for (int i=0;i<mList.size();i++){
                System.out.println("Test===:"+mList.get(i).getCurrentdir());
            }
        }
    }

    /* Get each item for list view to show*/
    private int getSize()
    {
        // Row count for the current page. Each page before the last has 7 rows, and the last holds
        // the remainder. With 15 items on page 2, 15 % 7 = 1 row. With 14 items the last page has
        // 7.
        int iSize=0;
        if(mList == null)
        {

            iSize=0;
        }else if(mList.size() ==0)
        {

            iSize =0;
        }else if(miPageIndex>= miPageTotal -1)
        {
            // A remainder of 0 means the last page is full.
            if(mList.size() % NUMPERPAGE !=0)
            {
                iSize= mList.size()%NUMPERPAGE;
            }else{
                iSize = NUMPERPAGE;
            }
        }else{

            iSize = NUMPERPAGE;
        }
        return  iSize;
    }
    /**
     * Maps a row position on the current page to mList. For example, row 3 on page 2 is index
     * 2*7+3 = 17. Returns null past the end of the list.
     */
    private Object getElement(int iIndex)
    {
        if(mList!=null && iIndex>=0 && iIndex<NUMPERPAGE&& miPageIndex*NUMPERPAGE+iIndex<mList.size())
        {
            return mList.get(miPageIndex*NUMPERPAGE+iIndex);
        }
        return null;
    }

    /**
     * Sets every ring back to showing play, then sets the flag on the one row. At most one row
     * shows its pause button afterwards. The result is true in both branches.
     */
    private boolean setElement(int iIndex,boolean bSet)
    {
        for(int i=0;i<mList.size();i++){
            mList.get(i).bPlayOn=true;
        }

        if(mList!=null && iIndex>=0 && iIndex<NUMPERPAGE&& miPageIndex*NUMPERPAGE+iIndex<mList.size())
        {
            mList.get(miPageIndex*NUMPERPAGE+iIndex).bPlayOn=bSet;
            return true;
        }
        return true;
    }
    /* Show the custom menu on each item*/
    class buttonListener implements View.OnClickListener {
        /**
         * Holder and row position captured when the row was bound. The menu actions use position
         * to find the ring again through getElement.
         */
        private final ViewHolder viewHolder;
        private final int position;
        public buttonListener(ViewHolder vh,int pos) {
            viewHolder=vh;
            position=pos;
        }
        @Override
        public void onClick(View view) {
            // The ids are compared with those in the adapter's last bound holder. Every row
            // inflates the same layout, so these ids tell which kind of button was pressed,
            // whatever the row.
            final int vid = view.getId();
            System.out.println("----MainActivity.this.mStrCurFile------" + mStrCurFile);

            System.out.println("------MainActivity---768-----" +getElement(position));
            if(vid==mAdapter.holder.btn_play.getId())
            {
                RingInfo ring=(RingInfo)getElement(position);

                mStrCurFile=ring.strDir;
                // Marks this row as playing so the redraw swaps its play button for pause. Every
                // other row goes back to play.
                setElement(position,false);

                updateView();
                mAdapter.notifyDataSetChanged();
                // onPlay stops any current playback and starts a new playAudioTask on mStrCurFile,
                // which was set just above.
                onPlay(viewHolder,position);

            }else if(vid==mAdapter.holder.btn_pause.getId())
            {
                setElement(position,true);
                updateView();
                mAdapter.notifyDataSetChanged();
                onPause(viewHolder,position);

            }else if(vid==mAdapter.holder.btn_set.getId()){
                // Stops playback and resets every row to play before the menu opens.
                if(mMediaPlayer !=null){
                    stopRingPlay();
                    setElement(position,true);
                    updateView();
                    mAdapter.notifyDataSetChanged();
                }

                // A menu that is already open is dismissed before the new one is built for this
                // button.
                if(mQuickAction==null)
                {
                    mQuickAction = new QuickActionActivity(view);
                }else
                {
                    mQuickAction.dismiss();
                    mQuickAction = new QuickActionActivity(view);
                }


                ActionItem actionItem1 	= new ActionItem();

                actionItem1.setTitle(getResources().getString(R.string.menu_ringtone));
                actionItem1.setIcon(getResources().getDrawable(R.drawable.ringtone));
                actionItem1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Registers the file in MediaStore as a ringtone and makes it the default.
                        // The alarm and notification items below do the same for their own type.
                        addAndSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
                        mQuickAction.dismiss();
                    }
                });

                ActionItem actionItem2 = new ActionItem();
                actionItem2.setTitle(getResources().getString(R.string.menu_alarm));
                actionItem2.setIcon(getResources().getDrawable(R.drawable.alarm));
                actionItem2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        addAndSetRingtone(position, RingtoneManager.TYPE_ALARM);

                        mQuickAction.dismiss();
                    }
                });

                ActionItem actionItem3 	= new ActionItem();

                actionItem3.setTitle(getResources().getString(R.string.menu_notification));
                actionItem3.setIcon(getResources().getDrawable(R.drawable.notification));
                actionItem3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addAndSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                        mQuickAction.dismiss();
                    }
                });

                ActionItem actionItem4 	= new ActionItem();
                actionItem4.setTitle(getResources().getString(R.string.menu_contact_ring));

                actionItem4.setIcon(getResources().getDrawable(R.drawable.contact));
                actionItem4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        RingInfo ring = (RingInfo) getElement(position);

                        // Fixed English messages that are shown as a toast once the picked contact
                        // is handled in onActivityResult.
                        strSuccMessage 	= "Contact has been setup successfully!";
                        strErrMessage 	= "Contact setup failed!";

                        assignToContactInit(ring.strDir, strSuccMessage, strErrMessage);
                    }
                });

                ActionItem actionItem5 	= new ActionItem();
                actionItem5.setTitle(getResources().getString(R.string.menu_contact_cut));

                actionItem5.setIcon(getResources().getDrawable(R.drawable.minicut));
                actionItem5.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Opens the editor with the file path in the "filename" extra.
                        Intent editintent = new Intent().setClass(OneActivity.this,
                                RingdroidEditActivity.class);

                        RingInfo ring = (RingInfo) getElement(position);

                        String strFilePath = ring.strDir;

                        editintent.putExtra("filename", strFilePath);
                        OneActivity.this.startActivity(editintent);


                    }
                });

                ActionItem actionItem6 	= new ActionItem();
                actionItem6.setTitle(getResources().getString(R.string.menu_delete));
                actionItem6.setIcon(getResources().getDrawable(R.drawable.delete));
                actionItem6.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stops playback first so the file is not playing while it is deleted.
                        if(pAudio!=null){

                            mbPause=true;
                            pAudio.StopPlay();
                        }
                        RingInfo ring = (RingInfo) getElement(position);

                        // The file is deleted, then the list is reloaded so the row disappears
                        // before the MediaStore entry is removed.
                        File file=new File(ring.strDir);
                        file.delete();
                        mQuickAction.dismiss();
                        runnable.run();

                        // Removes the media database row with the same path, so the deleted file
                        // no longer shows up as a sound.
                        Uri base =  MediaStore.Audio.Media
                                .getContentUriForPath(ring.strDir);
                        String where = MediaStore.MediaColumns.DATA + "=?";
                        getContentResolver().delete(base, where, new String[]{ring.strDir});
                    }
                });

                mQuickAction.addActionItem(actionItem1);
                mQuickAction.addActionItem(actionItem2);
                mQuickAction.addActionItem(actionItem3);
                mQuickAction.addActionItem(actionItem4);
                mQuickAction.addActionItem(actionItem5);
                mQuickAction.addActionItem(actionItem6);

                // Shows the six actions in the order they were added: ringtone, alarm,
                // notification, contact, cut, delete.
                mQuickAction.show();
            }
        }
    }

    /**
     * Sizes and binds the current page only. Positions are page-relative and are turned into mList
     * indexes through getElement.
     */
    class MyAdapter extends BaseAdapter {
        private ViewHolder holder;

        public MyAdapter() {

        }

        /**
         * Row count for the current page, not the size of the whole list.
         */
        public int getCount() {
            return getSize();
        }

        public Object getItem(int index) {
            return getElement(index);
        }

        public long getItemId(int position) {
            return position;
        }
        /* Load resources for each item */
        public View getView(int position, View convertView, ViewGroup parent) {

            // New row views are inflated once and cached in a ViewHolder tag. Recycled views reuse
            // theirs, and the holder field always points to the last row bound.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(OneActivity.this).inflate(R.layout.my_rings_item,
                        null);
                holder.iv_img = (ImageView) convertView
                        .findViewById(R.id.iv_ico);
                holder.tv_title = (TextView) convertView
                        .findViewById(R.id.tv_ring_title);
                holder.tv_length = (TextView) convertView
                        .findViewById(R.id.tv_ring_length);
                holder.tv_size = (TextView) convertView
                        .findViewById(R.id.tv_ring_size);
                holder.btn_play = (ImageButton) convertView
                        .findViewById(R.id.btn_play);
                holder.btn_pause = (ImageButton) convertView
                        .findViewById(R.id.btn_pause);
                holder.btn_set = (ImageButton) convertView
                        .findViewById(R.id.btn_set);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The length text is read by preparing the file on the probe player, synchronously on
            // the UI thread, once per row bind.
            RingInfo ring=(RingInfo) getElement(position);
            if(ring!=null){

                holder.tv_title.setText(ring.strTitle);
                holder.tv_length.setText(getResources()
                        .getString(R.string.txt_fileduration)
                        + getCurPlayerDuration(ring.strDir));

                holder.tv_size.setText(getResources().getString(
                        R.string.txt_filesize)
                        + OtherUtil.FormatFileSize(ring.lFilesize));

                // Listeners are set again on each bind because recycled views may now show another
                // position.
                holder.btn_set.setOnClickListener(new buttonListener(holder,position));

                // Only the button that is visible gets a listener for this position.
                if(ring.bPlayOn){
                    holder.btn_play.setVisibility(View.VISIBLE);
                    holder.btn_play.setOnClickListener(new buttonListener(holder,position));
                    holder.btn_pause.setVisibility(View.GONE);
                }else{
                    holder.btn_play.setVisibility(View.GONE);
                    holder.btn_pause.setVisibility(View.VISIBLE);
                    holder.btn_pause.setOnClickListener(new buttonListener(holder,position));
                }

            }

            return convertView;
        }
    }

    /**
     * Cached views of one list row, kept as the view's tag.
     */
    public final class ViewHolder {
        public ImageView iv_img;
        public TextView tv_title;
        public TextView tv_length;
        public TextView tv_size;
        public ImageButton btn_play;
        public ImageButton btn_pause;
        public ImageButton btn_set;
    }

    /**
     * Orders files newest first. If f2 is newer, the difference is positive and 1 places f1 after
     * f2. Only the sign is returned, so large time gaps cannot overflow an int.
     */
    class sortByTime implements Comparator<File>{
        public sortByTime(){

        }
        public int compare(File f1,File f2){
            long ldiff=f2.lastModified()-f1.lastModified();
            if(ldiff >0){
                return 1;
            }else if(ldiff ==0){
                return 0;
            }else {
                return -1;
            }
        }
    }




    /**
     * Loads the file on the probe player to read its length, then resets it. getDuration gives
     * milliseconds, so 95000 ms becomes 95 seconds before formatting. Returns an empty string on
     * IllegalStateException or IOException.
     */
    private String getCurPlayerDuration(String strMP3File) {
        try {


            mMediaPlayer.setDataSource(strMP3File);
            mMediaPlayer.prepare();

            int iDuration = mMediaPlayer.getDuration();
            // Reset is needed before the next row can call setDataSource on the same player.
            mMediaPlayer.reset();

            return OtherUtil.FormatDuration(iDuration / 1000);
        } catch (IllegalStateException e) {
            mMediaPlayer.reset();
        } catch(IOException e) {
            e.printStackTrace();
            mMediaPlayer.reset();
        }
        return "";
    }


    /**
     * Wraps refreshListView so it can be run directly from onResume and the delete action.
     */
    class LocalRunnable implements Runnable
    {
        public void run() {
            refreshListView();
        }
    }

    /* Play the selected ring */
    class MyPlayerRunnable implements Runnable {
        /**
         * Uses the probe player. When mbPause is set it only resumes. Otherwise it stops any
         * current sound and loads mStrCurFile from the start.
         */
        public void run() {
            try {
                Log.v("zxl","play run start.......");
                // mbPause is also set by stopRingPlay and the delete action, and it is cleared
                // only here.
                if(mbPause){
                    Log.v("zxl","play pause run start.......");
                    mMediaPlayer.start();
                    mbPause=false;
                }else{
                    Log.v("zxl","play run.......");
                    if(mMediaPlayer.isPlaying()) {
                        Log.v("zxl","playing run.......");
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                    }
                    Log.v("zxl","src=" + mStrCurFile);
                    mMediaPlayer.setDataSource(mStrCurFile);

                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                }
            } catch (IllegalStateException e) {
                Log.v("zxl","play IllegalStateException.......");
                mMediaPlayer.reset();
            } catch (Exception e) {
            }
        }
    }
    /* Handle messages in the main thread to reset the component state */
    class MyHandler extends Handler {

        public MyHandler() {
        }
        /**
         * Message 1 shows the pause button on the holder passed in obj. Message 0 stops and resets
         * the probe player.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ViewHolder vh=(ViewHolder)msg.obj;

                    vh.btn_play.setVisibility(View.GONE);
                    vh.btn_pause.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    if(mMediaPlayer.isPlaying()){

                        mMediaPlayer.stop();
                    }
                    mMediaPlayer.reset();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Stops current playback first, so only one ring plays at a time. The path is passed to the
     * task, but the task reads mStrCurFile itself.
     */
    private void onPlay(ViewHolder vh,int pos) {
        Log.v("zxl","____________onplay start.......pos = " + pos);
        stopRingPlay();
        pAudio = new playAudioTask();
        Object[] arrObjects = new Object[1];
        arrObjects[0] = mStrCurFile;
        pAudio.execute(arrObjects);
    }

    /**
     * Raw AsyncTask for one playback. onPreExecute makes a new mPlayer on the UI thread, and
     * doInBackground loads and starts it.
     */
    class playAudioTask extends AsyncTask {


        @Override
        protected void onCancelled() {
            super.onCancelled();

        }


        /**
         * Stops mPlayer only if it is playing, so a paused or finished player is left as it is.
         */
        public void StopPlay(){

            if(mPlayer.isPlaying()) {
                mPlayer.stop();
            }
        }


        /**
         * Runs on the UI thread before the background step. It releases the previous player so
         * each play starts from a new instance.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mPlayer!=null) {
                mPlayer.release();
            }
            mPlayer=new MediaPlayer();
            Log.v("zxl","onPreExecute ");
        }

        protected void onProgressUpdate(int progress) {
        }

        protected void onPostExecute(String result) {
        }

        /**
         * Returns as soon as playback starts. The sound keeps playing on mPlayer after the task
         * ends, and errors are only logged or ignored.
         */
        @Override
        protected Object doInBackground(Object[] arrParams) {

            Log.v("zxl","doInBackground called and input 0 = " + arrParams[0]);
            try {
                mPlayer.setDataSource(mStrCurFile);

                mPlayer.prepare();

                // At the end of the file handlePause redraws the list, so the row shows its play
                // button again.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public synchronized void onCompletion(MediaPlayer mp) {
                        handlePause();
                    }
                });

                mPlayer.start();
            } catch (IllegalStateException e) {
                Log.v("zxl","async play IllegalStateException.......");
            } catch (Exception e) {

            }
            return true;
        }

    }

    /**
     * Playback stops whatever the row. The holder and position are not used.
     */
    private void onPause(ViewHolder vh,int pos) {
        stopRingPlay();
    }


    private void onSet(ViewHolder vh,int pos) {

    }
    /**
     * Stops the playback player and sets mbPause. Nothing happens if no play has started yet.
     */
    private void stopRingPlay(){

        if(pAudio!=null){

            mbPause=true;
            pAudio.StopPlay();
            Log.v("zxl","stopRingPlay called");
        }

    }

    /**
     * Opens AdActivity and closes this screen. onBackPressed and quitSystemNoRate do the same.
     */
    public void quitSystem(){
        Intent intent = new Intent();
        intent.setClass(OneActivity.this, AdActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(OneActivity.this, AdActivity.class);
        startActivity(intent);
        finish();
    }

    public void quitSystemNoRate(){
        Intent intent = new Intent();
        intent.setClass(OneActivity.this, AdActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Copies one asset to the target path only when the target does not exist yet. On an
     * IOException the partial file is deleted, so a later call copies it again.
     */
    private void releaseAssetRes(String strSrcFile, String strDestFile){
        File file = new File(strDestFile);
        if (!file.exists()) {
            InputStream stream = null;
            OutputStream os = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                stream = getAssets().open(strSrcFile);
                bis = new BufferedInputStream(stream);
                os = new FileOutputStream(strDestFile);
                bos = new BufferedOutputStream(os);

                // 将文件写到SD卡中
                int iLen = 0;
                byte[] btBuffer = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1.
                while ((iLen = bis.read(btBuffer)) != -1) {
                    bos.write(btBuffer, 0, iLen);
                    bos.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            } finally {
                // Both the buffered wrappers and the inner streams are closed, each in its own
                // try, so one failed close does not skip the others.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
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
    }
    /**
     * Copies the bundled assets the first time only. A marker file named after the app, in the
     * BookMark folder, records that the copy happened; it is not written when listing fails.
     * Assets ending in ".png" go to ico_img and all others go to the Audio folder. Uses /sdcard
     * when storage is mounted and /data otherwise.
     */
    private void InitPackage() {

        // 获取分类文档可用的根目录sdcard或data
        String strDir;
        String strSoftFolderDir;
        // The folder choice depends only on whether external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            strDir = "/sdcard/ThirdRing/Audio/";
            strSoftFolderDir = "/sdcard/ThirdRing/BookMark/";
        } else {
            strSoftFolderDir = "/data/ThirdRing/BookMark/";

            strDir = "/data/ThirdRing/Audio/";
        }
        // The marker folder must exist before the marker file can be checked or written.
        FileUtil.folderExistOrCreate(strSoftFolderDir);

        String strSoftMark = strSoftFolderDir + getResources().getString(R.string.app_name);

        if(!FileUtil.fileExist(strSoftMark)) {

            try {
                File file = new File(strDir);
                if (!file.exists()){
                    file.mkdirs();
                }

                //release asset resources to sdcard
                String[] fsubFiles = getResources().getAssets().list("");

                // Lists the top-level assets. PNG files go to ico_img under the root path and
                // everything else goes to the Audio folder. Files that already exist are kept.
                for(int iIndex = 0; iIndex< fsubFiles.length; iIndex ++) {
                    if(fsubFiles[iIndex].endsWith(".png")){
                        String strico = RingUtil.getRootPath() + "/ThirdRing/ico_img/";
                        File icoFile = new File(strico);
                        if(!icoFile.exists()){
                            icoFile.mkdirs();
                        }
                        releaseAssetRes(fsubFiles[iIndex],strico + fsubFiles[iIndex]);
                    }else{
                        releaseAssetRes(fsubFiles[iIndex], strDir + fsubFiles[iIndex]);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Returning here skips both the broadcast and the marker, so the copy is tried
                // again on the next launch.
                return;
            }
            // 发送广播更新手机
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                            + Environment.getExternalStorageDirectory())));

            // 记录软件已经安装过
            try {
                // The marker is written once the assets were listed, even if one of them could not
                // be copied. Once it exists, later launches skip the copy.
                FileUtil.createFile(strSoftMark, strSoftMark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses mPlayer if it is still playing, then reloads the list so every row shows play again.
     */
    private synchronized void handlePause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        enableDisableButtons();
    }
    /**
     * Reloads and redraws the list.
     */
    private void enableDisableButtons() {
        refreshListView();
    }
    /**
     * Finds the ring shown at this row on the current page and registers it for the given sound
     * type.
     */
    private boolean addAndSetRingtone(int iPos, int iType) {
        RingInfo ring = (RingInfo) getElement(iPos);

        String  strFilePath = ring.strDir;
        File fileDest = new File(strFilePath);

        return addRingtone(fileDest, iType);
    }
    /*
     * Remembers the ring file and messages, then starts
     * picking a contact
     */
    public  void assignToContactInit(String strFile, String strSuccMessage, String strErrMessage) {
        // Stored in fields because the picker result arrives later, in onActivityResult.
        this.strFileLocation = strFile;
        this.strSuccMessage = strSuccMessage;
        this.strErrMessage = strErrMessage;
        doPickRingtone(this);
    }


    /**
     * @param activity the activity that starts the picking
     */
    @SuppressLint("NewApi")
    public static void doPickRingtone(Activity activity) {
        // Show user a list of contacts
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK); //Pick an item from the data
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        // Request code 1 is the one onActivityResult checks for.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles any result with request code 1 and non-null data. It finds the media row for the
        // remembered file, then writes that row's URI into the picked contact's custom ringtone.
        if( requestCode == 1 && data != null){
            Uri pickedUri = data.getData(); // Get the selected contact URI(picked item)

            // Drops the first path segment. For a path like "/sdcard/ThirdRing/Audio/a.mp3",
            // substring(1) leaves "sdcard/...", the first slash is at 6, and the result is
            // "/ThirdRing/Audio/a.mp3". The LIKE pattern then matches any stored path ending with
            // it.
            strFileLocation = strFileLocation.substring(1);
            int iIndex = strFileLocation.indexOf("/");
            strFileLocation = strFileLocation.substring(iIndex);

            // MediaStore is searched by path suffix, so the entry is found whatever root the media
            // scanner recorded.
            Cursor cursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.MediaColumns.DATA + " like ?", new String[]{"%" + strFileLocation}, null);
            Log.v("Ming","strFile = " +  strFileLocation);
            Log.v("Ming","cursor.getCount() = " +  cursor.getCount());
            // The first column of the first match is used as the media id, and the cursor is
            // closed on both branches.
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                int id = cursor.getInt(0);
                cursor.close();
                Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);

                // The contact id is the last segment of the picked URI. For example,
                // ".../contacts/42" gives 42.
                long lContactId = Long.parseLong(pickedUri.toString().substring(pickedUri.toString().lastIndexOf("/") + 1));
                assignRingtone2Contact(OneActivity.this, uri, lContactId);
                Toast.makeText(OneActivity.this, strSuccMessage, Toast.LENGTH_LONG).show();
            }
            else {
                cursor.close();
                Log.v("Ming", strErrMessage);
                Toast.makeText(OneActivity.this, strErrMessage,1000).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Set the selected contact ringtone
     */
    private void assignRingtone2Contact(Context context, Uri ringUri, long lContactId) {
        // Only the custom_ringtone value is written, as a content URI of the media row.
        ContentValues values = new ContentValues();
        values.put("custom_ringtone", ringUri.toString()); // Add the type String key:value for the requested contact
        // if Eclair or later
        if(isEclairOrLater()) {
            // On newer systems the contact is selected by _id on the contacts table.
            Uri uri = Uri.parse("content://com.android.contacts/contacts");
            getContentResolver().update(uri, values, "_id=" + lContactId, null); // Update the contact specified by URI
        }
        else {
            // On older systems the id is appended to the older contacts URI.
            Uri uri = Uri.withAppendedPath(getContactUri(), "" + lContactId);
            getContentResolver().update(uri, values, null, null); // Update the contact specified by URI
        }
    }


    /*
     * Returns TRUE if the  SDK version is Eclair or later
     */
    private boolean isEclairOrLater() {
        // Compares the running SDK level with Eclair.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    /*
     * return the appropriate release Uri
     */
    private Uri getContactUri() {
        // Chooses the contacts URI for the running system, as assignRingtone2Contact does for its
        // update.
        Uri uri ;
        if (isEclairOrLater())
            uri = Uri.parse("content://com.android.contacts/contacts");
        else
            uri = Uri.parse("content://contacts/people");
        return uri;
    }



    /**
     * Registers the file in MediaStore with the flags for one sound type, then makes the new entry
     * the default for that type. Returns true only when the insert gives a URI. Any exception
     * leaves it false.
     */
    private boolean addRingtone(File fDestFile, int iType) {

        boolean				bRes 		= false;

        try{
            String strDest = fDestFile.getAbsolutePath();
            // 将ringtone信息加入media db
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DATA, strDest);
            contentValues.put(MediaStore.MediaColumns.TITLE, fDestFile.getName());
            contentValues.put(MediaStore.MediaColumns.SIZE, fDestFile.length());
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE,"audio/mp3");

            // Exactly one of alarm, notification or ringtone is set true and music is false. Any
            // other type adds no flags.
            if(iType == RingtoneManager.TYPE_ALARM){
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }
            else if(iType==RingtoneManager.TYPE_NOTIFICATION){
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }else if(iType==RingtoneManager.TYPE_RINGTONE){
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }

            Log.w("MainActPage", "setRingtone=" + strDest);

            // Any existing row with the same path is removed first, so the insert makes one new
            // row and returns a URI for it.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(strDest);
            // Delete the backup Ringtone if it exist
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{strDest});

            // Insert it into the database
            Uri rturi = getContentResolver().insert(uri, contentValues);

            // The default sound is changed only when the insert succeeded.
            if(rturi != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, iType, rturi); // make this sound the default for the type
                bRes = true;
            }
        }catch (Exception ex)
        {

        }
        return bRes;
    }





}
