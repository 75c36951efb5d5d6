/*
 * Runs a modal progress dialog that either deletes a list of camera files or downloads them to
 * local storage, chosen by the "progressType" extra. findView takes the path list from the
 * application object. The work then runs on a background thread that reports to the UI through the
 * handler, using the DELETE_* and DOWNLOAD_* message codes. Deletion walks the list calling
 * G.dv.deleteFile and returns the deleted IDs as the activity result. Downloading chains one file
 * at a time through downloadFile, downloadImage and renameFile, with a per-file OnDownListener
 * deciding whether to start the next. Cancelling sets bUndoOperate, which both worker paths check.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.ActionCamApp;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.imagelookover.StorageValue;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.refesh.FileUtils;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.connect.DownLoadFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DlgForDeleteProcessActivity extends  Activity 
{
    private static final String TAG = "DlgForProcessActivity";
    /**
     * Message codes for handler: worker threads send these with arg1 and arg2 carrying positions,
     * counts or a percentage, and handleMessage turns them into UI updates.
     */
    private static final int DELETE_PROCESS = 0;
    private static final int DELETE_FINISH = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_CANCEL = 3;
    private static final int DOWNLOAD_TOTAL_PROCESS = 4;
    private static final int DOWNLOAD_PROCESS = 5;

    /**
     * Number prefixed to the last renamed file by renameFile, 0 when there was no name clash; it
     * is read only for the download listener's log line and reset after each successful file.
     */
    private int mRenameCount;

    private TextView download_progress_text;

    /**
     * Per-file completion callback: downloadImage reports false through it on failure, and
     * renameFile reports true once the file has been moved.
     */
    public interface OnDownListener{
        public void onListener(boolean bSuccess);
    }

    /**
     * Only one listener is held, and each downloadFile call replaces it, so it belongs to the file
     * most recently started.
     */
    public OnDownListener mOnDownListenerListener;

    public void setOnDownListenerListener(OnDownListener listener)
    {
        this.mOnDownListenerListener = listener;
    }


    private ProgressBar mDownloadProcess;
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnCancel;
    private int mProgressType;
    private int mOption;                        // 2: number the new file when the name already exists
    /**
     * Task IDs in step with mListStrPath for delete mode; when null, success is reported only
     * through bDeleteSuccess.
     */
    private ArrayList<Integer> mListID;

    /**
     * IDs of entries whose delete returned 0, handed back to the caller through the application
     * object.
     */
    private  ArrayList<Integer> mListDeleteID = new ArrayList<Integer>();

    /**
     * Set in delete mode when there is no ID list and at least one file was deleted.
     */
    private boolean bDeleteSuccess = false;

    /**
     * Cancel flag set by exitPropram; the delete loop, the HTTP read loop and the download chain
     * all stop when they see it.
     */
    private boolean bUndoOperate = false;;

    /**
     * Camera SSID from the intent, used only to build the thumbnail cache path that the download
     * listener logs.
     */
    private String strSSID;

    private ArrayList<Long> lengths = new ArrayList<Long>();



    /**
     * Remote paths to process; each worker clears it right after sending its finish message.
     */
    private ArrayList<String> mListStrPath ;
    /**
     * nSuccess counts results reported as true and nDownload counts every reported result;
     * downloadFile compares nDownload with the list size to end the chain.
     */
    int nSuccess = 0;
    int nDownload = 0;
    /**
     * Shared message field used by exitPropram and downloadFile; other worker code obtains local
     * messages instead.
     */
    Message message = null;

    /**
     * Builds the view and starts the work at once through findView; touches outside do not close
     * the dialog, and the cancel button takes the same exitPropram path as the Back key.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        findView();
        setFinishOnTouchOutside(false);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                DlgForDeleteProcessActivity.this.exitPropram();
            }
        });

    }

    /**
     * Sets the cancel flag. In download mode it also queues DOWNLOAD_CANCEL, closes the activity
     * and returns true. In delete mode it returns false and leaves the activity open; the delete
     * thread sees the flag after its current file and ends through DELETE_FINISH.
     */
    private boolean exitPropram()
    {
        bUndoOperate = true;

        if (mProgressType == HiDefine.PROGRESS_DOWNLOAD ) {
            message = handler.obtainMessage();
            message.what = DOWNLOAD_CANCEL;
            handler.sendMessage(message);

        }
        if( mProgressType == HiDefine.PROGRESS_DOWNLOAD)
        {
            finish();
            return true;
        }
        return false;

    }

    /**
     * Copy of CameraParmeras.IsHeigh taken when a download starts; when true, files over 2 GiB go
     * through the socket route.
     */
    private boolean IsHeigh ;

    /**
     * Binds the views, takes over the application's path list and clears the application's
     * reference, then branches on progressType. Delete mode, also the default when the extra is
     * missing, shows the indeterminate bar and starts StartDeleteThread. Download mode shows the
     * percentage bar and starts startDownlaod.
     */
    private void findView()
    {
        tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
        tvMessage = (TextView) findViewById(R.id.tvDialogMessage);
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        mDownloadProcess = (ProgressBar) findViewById(R.id.download_progressbar);
        download_progress_text = (TextView)findViewById(R.id.download_progress_text);
        Intent intent = getIntent();
        // The list the caller handed over with setPathList (a reference, not a copy); the browsers
        // hand over the same object they keep in StorageValue.choiceDeleteOrDownloadPathList.
        mListStrPath = ((ActionCamApp) getApplication()).getPathList();
        ((ActionCamApp) getApplication()).setPathList(null);

        strSSID = intent.getStringExtra("SSID");
        mProgressType = intent.getIntExtra("progressType",HiDefine.PROGRESS_DELETE);
        Log.d("5213213", "findView:  ----------TYPE是---------   "+mProgressType);
        switch(mProgressType)
        {
            case HiDefine.PROGRESS_DELETE:
            {
                mListID = intent.getIntegerArrayListExtra("nTaskIDArray");
                tvTitle.setText(R.string.deletefile_tip);
                mListDeleteID.clear();
                bDeleteSuccess = false;
                mDownloadProcess.setVisibility(View.GONE);
                (findViewById(R.id.pbDialogProgress)).setVisibility(View.VISIBLE);
                StartDeleteThread();
            }
            break;
            case HiDefine.PROGRESS_DOWNLOAD:
            {
                IsHeigh = CameraParmeras.IsHeigh;
                (findViewById(R.id.pbDialogProgress)).setVisibility(View.GONE);
                mOption = intent.getIntExtra("option",HiDefine.RELOAD_OP);
                mDownloadProcess.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.download_title);
                startDownlaod();
            }break;
        }
    }

    /**
     * Deletes each path on a worker thread, posting DELETE_PROCESS with position i+1 and the total
     * before each attempt, e.g. 3 of 5. A result of 0 from deleteFile removes the path from the
     * shared selection and records the matching task ID. An exception for one path is logged and
     * the loop moves on.
     */
    private void StartDeleteThread()
    {

        new Thread()
        {
            public void run()
            {
                String strPath;
                for (int i = 0; i < mListStrPath.size(); i++)
                {
                    try
                    {
                        Message message = handler.obtainMessage();
                        message.what= DELETE_PROCESS;
                        message.arg1= i + 1;
                        message.arg2= mListStrPath.size();
                        handler.sendMessage(message);

                        strPath = mListStrPath.get(i);
                        Log.d("dv_debug", "need delete path: "+strPath);
                        // A .LRV path is deleted under its .MP4 name, e.g. /DCIM/A001.LRV becomes
                        // /DCIM/A001.MP4.
                        if (strPath.endsWith(".LRV")){
                            strPath = strPath.substring(0, strPath.length() - 4) + ".MP4";
                        }
                        // A path containing the download base is cut to the text after the base's
                        // length before being passed to deleteFile.
                        if (strPath.contains(G.dv
                                .getDownloadPath()))
                            strPath = strPath.substring(G.dv
                                    .getDownloadPath().length());
                        if (G.dv.deleteFile(strPath) ==0)
                        {

                            StorageValue.choiceDeleteOrDownloadPathList.remove(strPath);
                            // mListID.get(i) relies on the ID list being index-aligned with the
                            // path list.
                            if (mListID != null )
                                mListDeleteID.add(mListID.get(i));
                            else
                                bDeleteSuccess = true;

                        }

                        // Checked after the attempt, so a cancel still lets the current file's
                        // delete complete.
                        if(bUndoOperate)
                            break;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                Message message = handler.obtainMessage();
                message.what = DELETE_FINISH;
                message.arg1= mListStrPath.size();
                handler.sendMessage(message);

                // Cleared after sending, so the finish handler takes the count from arg1 rather
                // than from the list.
                mListStrPath.clear();
            }
        }.start();
    }

    /**
     * Packs the result: imgPathLen is the number of paths in the list and bDeleteSuccess is the
     * no-ID success flag. The deleted IDs travel through ActionCamApp.setIntArray rather than the
     * intent.
     */
    private void setReturnForResult(int nCount)
    {
        Intent intent = new Intent();
        intent.putExtra("dlgType", HiDefine.DLG_FOR_PROGRESS_PATH_LIST);
        intent.putExtra("imgPathLen", nCount);
        ((ActionCamApp) getApplication()).setIntArray(mListDeleteID);;
        intent.putExtra("bDeleteSuccess",bDeleteSuccess);
        setResult(RESULT_OK, intent);
    }

    /**
     * Created while the activity is constructed, so it runs on that thread's looper, and all view
     * updates requested by the worker threads happen there.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            String text ;

            switch (msg.what)
            {
                case DELETE_PROCESS:
                    text = String.format(
                            getString(R.string.deletefile_msg2), msg.arg1,
                            msg.arg2);
                    tvMessage.setText(text);
                    break;
                case DELETE_FINISH:
                    setReturnForResult(msg.arg1);
                    finish();
                    break;
                case DOWNLOAD_FINISH:
                    // arg2 is the total and arg1 the number of successes: a single file gets a
                    // success or failure toast, while several files get a count toast such as 3 of
                    // 4.
                    if (msg.arg2 == 1)
                    {
                        if (msg.arg1 == 1)
                        {
                            ToastManager.displayToast(DlgForDeleteProcessActivity.this,R.string.download_finish2);
                        }
                        else
                            ToastManager.displayToast(DlgForDeleteProcessActivity.this,R.string.download_finish_failed);
                    }
                    else {
                        ToastManager.displayToast(DlgForDeleteProcessActivity.this, String.format(
                                getString(R.string.download_finish),
                                msg.arg1, msg.arg2));
                    }
                    Log.d("45631321", "handleMessage:  ----------------------  下载完毕");
                    //TELL FILE BROWSER TO REFRESH
                    MesageEvent event = new MesageEvent();
                    event.setDownloadFinish(true);
                    // Posted so that file browsers listening on EventBus can refresh; the activity
                    // then closes.
                    EventBus.getDefault().post(event);
                    finish();
                    break;

                case DOWNLOAD_CANCEL:
                {

                    Log.d("7653432125", "handleMessage:  -----------------   取消下载");
                    // Only the socket route holds a connection to drop here; the HTTP route stops
                    // through its read loop checking bUndoOperate.
                    if (IsSocket)
                        DownLoadFileUtils.getInstance(DlgForDeleteProcessActivity.this).disConnect();
                    ToastManager.displayToast(DlgForDeleteProcessActivity.this,R.string.download_cancel);

                    MesageEvent cancelEvent = new MesageEvent();
                    cancelEvent.setDownloadCancel(true);
                    EventBus.getDefault().post(cancelEvent);
                    finish();
                }
                break;
                case DOWNLOAD_TOTAL_PROCESS:
                {
                    // arg1 is the 1-based file number; with a single file, a plain message
                    // replaces the n-of-total text.
                    if (mListStrPath.size() != 1) {
                        text = String.format(
                                getString(R.string.download_tip),
                                msg.arg1, mListStrPath.size());
                    }
                    else
                        text = String.format(getString(R.string.download_message));
                    tvMessage.setText(text);
                }break;
                case DOWNLOAD_PROCESS:
                {
                    mDownloadProcess.setProgress(msg.arg1);
                    Log.d("dv_debug", "handleMessage: "+msg.arg1);
                    // A negative value, sent by the socket route on failure, hides the percentage
                    // text.
                    if (msg.arg1 >= 0){
                        download_progress_text.setVisibility(View.VISIBLE);
                        download_progress_text.setText(msg.arg1+"%");
                    }else {
                        download_progress_text.setVisibility(View.INVISIBLE);
                    }
                }break;

            }
        }
    };

    /**
     * Scans the response headers by index until it finds Content-Length and parses its value. With
     * no such header it returns 0, which downloadImage then treats as an incomplete download.
     */
    private long getContentSize(HttpURLConnection mHttpConnection)
    {
        int i = 0;
        while (true) {
            String key = mHttpConnection.getHeaderFieldKey(i);
            // A null key ends the headers, except at index 0 where the Java SE connection (unlike
            // Android's) lists the status line under a null key with a value.
            if (key == null && (i > 0 || mHttpConnection.getHeaderField(i) == null)) {
                return 0;
            } else if (key != null && key.equals("Content-Length")) {
                return Long.parseLong(mHttpConnection.getHeaderField(i));
            }
            i++;
        }
    }


    /**
     * Local target of the current socket download, read by its progress callback on 100 or -1.
     */
    String largeLocalPath;
    /**
     * True while the current file uses the socket route; DOWNLOAD_CANCEL disconnects only in that
     * case.
     */
    private boolean IsSocket;

    /**
     * Starts the download chain at index 0 on a worker thread; with an empty list nothing is sent,
     * so the dialog stays open until it is cancelled.
     */
    private void startDownlaod()
    {
        new Thread() {
            public void run() {
                if (mListStrPath.size() > 0)
                    downloadFile(0);
            }
        }.start();
    }

    /**
     * Downloads the file at index after installing the listener that decides what follows. The
     * listener counts the result. When nDownload reaches the list size and there was no cancel, it
     * posts DOWNLOAD_FINISH; otherwise it calls downloadFile for the next index. On the HTTP route
     * the listener runs inside downloadImage, so each next file starts within the previous call,
     * before that call's streams are closed.
     */
    public void downloadFile(final int index)
    {

        message = handler.obtainMessage();
        message.what = DOWNLOAD_TOTAL_PROCESS;
        message.arg1= index + 1;
        handler.sendMessage(message);
        final String strpathFile = mListStrPath.get(index);
        Log.d("dlg_trace", "downloadImage: ----------------------   开始下载    ");
        DlgForDeleteProcessActivity.this.setOnDownListenerListener(new OnDownListener(){

            @Override
            public void onListener(boolean bSuccess) {
                nDownload++;
                if (bSuccess)
                {
                    nSuccess++;
                    // Thumbnail names are derived only for the log line below, e.g. /DCIM/A001.MP4
                    // gives A001.THM under cache/<SSID>/.
                    String strHTM = strpathFile.substring(0,strpathFile.length() - 4) + ".THM";
                    String name = strHTM.substring(strHTM.lastIndexOf("/")+1);
                    String strTHMLocal = G.localUpdateDataPath.getAbsolutePath()+"/cache/"+strSSID+"/"+name.substring(0,name.length() - 4) + ".THM";
                    Log.d("41533213", "onListener:  ---------------   "+strTHMLocal+"    "+(mOption == HiDefine.RENAME_OP ? mRenameCount == 0?G.localUpdateDataPath.getAbsolutePath()+"/cache/"+name:
                            G.localUpdateDataPath.getAbsolutePath()+"/cache/"+name.substring(0,name.length() - 4) + "_"+mRenameCount+".THM" :
                            G.localUpdateDataPath.getAbsolutePath()+"/cache/"+name.substring(0,name.length() - 4) + ".THM")
                    );

                    mRenameCount = 0;
                }
                // With 3 files the third result makes nDownload 3 and ends the chain, whether each
                // result was success or failure.
                if (nDownload == mListStrPath.size() && !bUndoOperate) {
                    Message message = handler.obtainMessage();
                    message.what = DOWNLOAD_FINISH;
                    message.arg1= nSuccess;
                    message.arg2 = mListStrPath.size();
                    handler.sendMessage(message);
                    mListStrPath.clear();
                }
                else
                {
                    // After a cancel neither branch posts anything, so the chain just stops;
                    // exitPropram has already closed the dialog.
                    if (!bUndoOperate && index + 1 <= mListStrPath.size() - 1)
                        downloadFile(index + 1);

                }
            }
            });
            downloadImage(strpathFile,null,index);
        }

    /**
     * Copies oldPath to newPath in 1 KB chunks and returns false if the source is missing or any
     * exception occurs; both streams are closed in finally either way.
     */
    private boolean copyFile(String oldPath, String newPath)
    {
        if (new File(oldPath).exists())
        {
            InputStream inStream = null;
            FileOutputStream fs = null;
            try
            {
                inStream = new FileInputStream(oldPath);
                fs = new FileOutputStream(newPath);

                byte[] buffer = new byte[1024];
                int length;
                int byteSum = 0;
                while ((length = inStream.read(buffer)) != -1)
                {
                    byteSum += length;
                    System.out.println(byteSum);
                    fs.write(buffer, 0, length);
                }

                return true;
            } catch (Exception e)
            {
                e.printStackTrace();
                return false;
            } finally
            {
                try
                {
                    if (inStream != null)
                    {
                        inStream.close();
                    }

                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                try
                {
                    if (fs != null)
                    {
                        fs.close();
                    }

                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            return false;
        }
    }



    /**
     * Fetches one remote file into the local data directory and reports the outcome through
     * mOnDownListenerListener. Files over 2 GiB with IsHeigh set go through DownLoadFileUtils and
     * finish in its progress callback. Other files are read over HTTP into a .TMP file, which
     * renameFile moves into place only when the byte count matches Content-Length. downloadFile
     * passes strLocalpath as null, which turns on progress messages and the numbering of name
     * clashes.
     */
    private void  downloadImage(final String strUrlImage,final String strLocalpath,int index)
    {
        // The local name is the text after the last slash of the URL.
        String Imgname = strUrlImage.substring(strUrlImage.lastIndexOf("/")+1);

        String strPathFile = null;
        if(G.localUpdateDataPath != null)
            strPathFile = G.localUpdateDataPath.getAbsolutePath() + "/";

        if (strPathFile == null)
        {
            if(mOnDownListenerListener != null)
                mOnDownListenerListener.onListener(false);
            return;
        }

        File downloadDir = new File(strPathFile);
        downloadDir.mkdirs();
        String strimgPathFile = strPathFile+ Imgname;
        // A proxy .LRV is saved as an MP4 with an s before the extension, e.g. A001.LRV becomes
        // A001s.MP4.
        if (strimgPathFile.endsWith("LRV"))
            strimgPathFile = strimgPathFile.replace(".LRV","s.MP4");
        if (strLocalpath == null) {

            Message message = handler.obtainMessage();
            message.what = DOWNLOAD_PROCESS;
            message.arg1 = 0;
            handler.sendMessage(message);
        }
        long size = 0;
        // The size comes from the listing entry whose path equals the URL with MP4 replaced by
        // LRV; without a match it stays 0 and the HTTP route is used.
        for (HiDefine.PathConnection connection : StorageValue.pathConnectionArrayList){
            if (connection.strPath.equals(strUrlImage.replace("MP4","LRV"))){
                size = connection.mediaModel.getSize();
                Log.d("dv_debug", "downloadImage: size:"+size);
                break;
            }
        }
        // The limit is 2 × 1024³ = 2,147,483,648 bytes, so a file of exactly that size still goes
        // over HTTP.
        if (size > 0 && size > ( 2l*1024*1024*1024 ) && IsHeigh){//当文件大于2G时 且传输协议使用socket
            Log.d(TAG, "downloadImage: large file download: "+strUrlImage);
            largeLocalPath = strimgPathFile;
            IsSocket = true;
            DownLoadFileUtils.getInstance(DlgForDeleteProcessActivity.this).createConnection(strUrlImage,strimgPathFile);
            DownLoadFileUtils.getInstance(DlgForDeleteProcessActivity.this).setDownloadProgressListener(new DownLoadFileUtils.OnDownloadProgressListener() {
                @Override
                public void onProgress(float progress,File FilePath) {
                    Message message = handler.obtainMessage();
                    message.what = DOWNLOAD_PROCESS;
                    message.arg1 = (int)progress;
                    handler.sendMessage(message);
                    // 100 moves the finished file into place; -1 marks a failure, and the partial
                    // file is removed before reporting false.
                    if (progress == 100 ){
                        renameFile(largeLocalPath,strLocalpath,FilePath);
                    }else if(progress == -1){ //出现异常，下载失败，需要将文件删除
                        File file = new File(largeLocalPath);
                        if (file.exists()){
                            if (file.delete()){
                                Log.d("dv_debug", "onItemClick: delete fault file");
                            }
                        }
                        if (mOnDownListenerListener != null) {
                            mOnDownListenerListener.onListener(false);
                        }
                    }
                }
            });

        }else {
            Log.d("dv_debug", "downloadImage: "+strUrlImage);
            IsSocket = false;
            HttpURLConnection urlConn = null;
            // Data lands in a .TMP file first, so a partial download never carries the final name.
            String strTmp = strimgPathFile+".TMP";
            InputStream is = null;
            OutputStream os = null;
            try {
                URL url = new URL(strUrlImage);
                urlConn = (HttpURLConnection) url.openConnection();
                //当http接受time out的时候，强制关闭网络，进入这个time out流程
                urlConn.setConnectTimeout(HiDefine.DOWNLOAD_CONNECT_TIMEOUT);
                urlConn.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);
                // ask the server not to encode the response body
                urlConn.setRequestProperty("Accept-Encoding", "identity");
                urlConn.setDoInput(true);
                urlConn.connect();
                is = new BufferedInputStream(urlConn.getInputStream());
                File imageFile = new File(strTmp);
                os = new BufferedOutputStream(new FileOutputStream(imageFile));
                byte[] buffer = new byte[2048];
                int n = 0;
                long contentSize = getContentSize(urlConn);

                long received = 0;

                // A missing Content-Length gives 0 here, which passes this free-space check.
                if (Environment.getExternalStorageDirectory().getFreeSpace() < contentSize)
                {
                    MesageEvent event = new MesageEvent();
                    event.setSDCardFull(true);
                    EventBus.getDefault().post(event);
                    if (mOnDownListenerListener != null) {

                        mOnDownListenerListener.onListener(false);
                    }
                    return;
                }

                long  lastPercent = 0;
                long percent = 0;
                while ((n = is.read(buffer)) > 0)
                {
                    os.write(buffer,0,n);
                    os.flush();
                    received += n;
                    if (strLocalpath == null)
                    {
                        lastPercent = percent;
                        // Progress is sent only when the whole percent changes; with a
                        // 1,000,000-byte body and 2048-byte reads, that is about every fifth read.
                        percent = (int) ( (received *1.0F/contentSize)*100.0F);
                        if (percent != lastPercent) {
                            Message message = handler.obtainMessage();
                            message.what = DOWNLOAD_PROCESS;
                            message.arg1 = (int) percent;
                            handler.sendMessage(message);
                        }
                    }
                    // Stops once the declared length is reached or on cancel; a cancel leaves
                    // received short, and the check below handles that as a failure.
                    if (received >= contentSize || bUndoOperate)
                    {
                        break;
                    }
                }
                // Only an exact, non-zero match counts as complete; anything else deletes the .TMP
                // file and reports false.
                if (received == contentSize && contentSize != 0)//下载完成
                {
                    Log.d("41533213", "downloadImage:  -----重命名---------   "+strimgPathFile+"    "+strLocalpath+"    ");
                    renameFile(strimgPathFile,strLocalpath,imageFile);
                }else {//下载异常,则将文件删除
                    if(imageFile.exists())
                        imageFile.delete();
                    if(mOnDownListenerListener != null) {
                        mOnDownListenerListener.onListener(false);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (mOnDownListenerListener != null)
                    mOnDownListenerListener.onListener(false);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (mOnDownListenerListener != null)
                    mOnDownListenerListener.onListener(false);
            } catch (IOException e) {
                e.printStackTrace();
                if (mOnDownListenerListener != null)
                    mOnDownListenerListener.onListener(false);
            } finally {
                // Runs after renameFile returns, and on success that return includes every later
                // file in the chain.
                try{
                    if (is != null)
                    {
                        is.close();
                    }
                    if (os != null)
                    {
                        os.close();
                    }

                    if (urlConn != null)
                    {
                        urlConn.disconnect();
                    }
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Prefixes the number and an underscore to the last path segment, then rejoins the segments
     * with slashes, dropping empty ones. For example, /data/cache/A001 with 2 gives
     * /data/cache/2_A001.
     */
    public String path_rename(String oldpathname,
                               int number)
    {
        String[] path = oldpathname.split("/");
        path[path.length - 1] = number + "_"
                + path[path.length - 1];
        StringBuilder sb = new StringBuilder();
        for (String var : path)
        {
            if (!var.equals(""))
                sb.append("/").append(var);
        }
        return sb.toString();
    }

    /**
     * Moves the finished file to its final name and reports true. Without RENAME_OP the file is
     * renamed to targetPath, saved to the DCIM camera folder and announced to the media scanner.
     * With RENAME_OP and a null strlocalPath, an existing target is avoided by trying the prefixes
     * 1_ to 99_; e.g. if A001.MP4 is taken, 1_A001.MP4 is used, and if all 99 exist the 99_ name
     * is kept. The listener gets true even when renameTo fails.
     */
    public void renameFile(String targetPath,String strlocalPath,File image) {

        if (mOption != HiDefine.RENAME_OP)
        {
            File file = new File(targetPath);
            image.renameTo(file);
            FileUtils.saveFileToDCIMCamera(DlgForDeleteProcessActivity.this,file);
            Uri localUri = Uri.fromFile(file);
            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
            sendBroadcast(localIntent);
            HomeActivity.scanFile();

        }
        else {

                    int index = targetPath.lastIndexOf(".");
                    // Extension including the dot, e.g. .MP4, re-appended after the numbering.
                    String strMedia = targetPath.substring(index);

                    if (strlocalPath == null) {

                        mRenameCount = 0;
                        if (new File(targetPath).exists()) {
                            String strImageMedia = targetPath;
                            for (int i = 1; i < 100; i++) {
                                strImageMedia = targetPath.substring(0, index);
                                strImageMedia = path_rename(strImageMedia, i) + strMedia;
                                Log.d("dv_debug", "renameFile: strUrlImage"+strImageMedia);
                                mRenameCount = i;
                                File  file1 = new File(strImageMedia);
                                if (!file1.exists()) {
                                    break;
                                }
                            }
                            targetPath = strImageMedia;
                        }
                    }

                    File imageFile = new File(targetPath);
                    if (image.renameTo(imageFile)) {

                        FileUtils.saveFileToDCIMCamera(DlgForDeleteProcessActivity.this, imageFile);
                    }

                }
        Log.d("dlg_trace", "renameFile:  -------------------    返回信息");
        if (mOnDownListenerListener != null) {
            mOnDownListenerListener.onListener(true);
        }
        else
            Log.d("dlg_trace", "renameFile:  -------------------    没有设置监听信息");

    }

    /**
     * In delete mode, Back only sets the cancel flag and returns false without the super call, so
     * the activity is not closed here; in download mode, exitPropram has already finished the
     * activity before the super call.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (!exitPropram())
            {
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
