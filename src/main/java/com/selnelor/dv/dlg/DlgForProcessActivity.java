/*
 * Deletes or downloads a list of camera media entries passed in the launching intent, shown as a
 * progress dialog, with the mode chosen by the "progressType" extra. findView reads the extras and
 * starts one worker thread. StartDeleteThread calls G.dv.deleteFile for each entry. startDownlaod
 * streams each entry over HTTP through downloadImagePathConnection, then places a matching .THM
 * file by copying a cached one or fetching it with downloadImage. The workers post Message codes
 * to the handler, which updates the text and progress bar, returns the delete result and finishes
 * the activity. bUndoOperate, set through exitPropram by Cancel or Back, is the stop request the
 * worker loops poll, and mRenameCount carries a collision suffix from a media download to its
 * thumbnail.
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
import com.selnelor.dv.biz.HiDefine.PathConnection;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.ui.HomeActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DlgForProcessActivity extends Activity {

    /**
     * Message codes passed from the worker threads to the handler. DELETE_PROCESS carries index
     * and total, DELETE_FINISH the selection size, DOWNLOAD_PROCESS a whole percent,
     * DOWNLOAD_TOTAL_PROCESS the 1-based index, and DOWNLOAD_FINISH the succeeded count in arg1
     * with the total in arg2.
     */
    private static final int DELETE_PROCESS = 0x0;
    private static final int DELETE_FINISH = 0x1;
    private static final int DOWNLOAD_FINISH = 0x2;
    private static final int DOWNLOAD_CANCEL = 0x3;
    private static final int DOWNLOAD_TOTAL_PROCESS = 0x4;
    private static final int DOWNLOAD_PROCESS = 0x5;
    private static final String TAG = DlgForProcessActivity.class.getSimpleName();


    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnCancel;
    private ProgressBar mDownloadProcess;
    /**
     * Entries to delete or download, read from the "selectList" extra. Worker threads read it by
     * index and clear it when they end, and the handler reads its size to word the download
     * message.
     */
    private ArrayList<PathConnection> mListStrPathPathConnection;

    private String strSSID;
    /**
     * Task IDs, taken from mListID at the same index, of entries whose deleteFile call returned 0.
     * They are handed back through the application object rather than the result intent.
     */
    private ArrayList<Integer> mListDeleteID = new ArrayList<Integer>();
    /**
     * Optional "nTaskIDArray" extra, indexed in step with mListStrPathPathConnection. When it is
     * null, a successful delete only sets bDeleteSuccess.
     */
    private ArrayList<Integer> mListID;
    private boolean bDeleteSuccess = false;
    private int mProgressType;
    /**
     * Stop request from exitPropram. The delete loop checks it after each entry, the copy loops
     * after each chunk, and the download loop after each entry.
     */
    private boolean bUndoOperate = false;
    private boolean IsHeigh;
    /**
     * Download naming mode from the "option" extra, defaulting to HiDefine.RELOAD_OP. Only
     * HiDefine.RENAME_OP changes behavior, by picking a free numbered name instead of the plain
     * one.
     */
    private int mOption;
    /**
     * Numeric suffix that the last RENAME_OP download picked, 0 when none.
     * downloadImagePathConnection sets it, and startDownlaod reads then resets it so the thumbnail
     * is named the same way.
     */
    private int mRenameCount;
    /**
     * 2 GiB, which is 2,147,483,648 bytes. Entries this size or larger skip the transfer in
     * downloadImagePathConnection, which returns false for them.
     */
    long MaxSize = 2L*1024L*1024L*1024L;
    /**
     * Built while the activity is constructed on the main thread, so its messages run there; the
     * worker threads reach the views only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_TOTAL_PROCESS:{
                    String strProcess;
                    // A single entry gets a plain message. Several entries get download_tip
                    // formatted with the 1-based index and the total, e.g. arg1 3 with 5 entries.
                    if (mListStrPathPathConnection.size() == 1 ) {
                        strProcess = String.format(getString(R.string.download_message));
                    } else {
                        strProcess = String.format(getString(R.string.download_tip),msg.arg1,mListStrPathPathConnection.size());
                    }

                    tvMessage.setText(strProcess);

                    break;
                }
                case DOWNLOAD_PROCESS: {
                    // arg1 is the whole percent computed in the copy loop.
                    mDownloadProcess.setProgress(msg.arg1);
                    break;
                }
                case DOWNLOAD_CANCEL: {
                    ToastManager.displayToast(DlgForProcessActivity.this,R.string.download_cancel);
                    DlgForProcessActivity.this.finish();
                    break;
                }
                case DELETE_PROCESS:{
                    String strMessage  = String.format(getString(R.string.deletefile_msg2), msg.arg1,msg.arg2);
                    tvMessage.setText(strMessage);
                    break;
                }
                case DELETE_FINISH: {
                    // arg1 is the selection size. The result is set before finish() so that the
                    // caller receives it.
                    setReturnForResult(msg.arg1);
                    finish();
                    break;
                }
                case DOWNLOAD_FINISH: {
                    // For a single file, arg1 picks a success or failure toast. Otherwise both
                    // counts are formatted into one message, e.g. 4 succeeded of 5.
                    if (msg.arg2 == 1){
                        if (msg.arg1 == 1){
                            ToastManager.displayToast(DlgForProcessActivity.this,R.string.download_finish2);
                        } else {
                            ToastManager.displayToast(DlgForProcessActivity.this, R.string.download_finish_failed);
                        }
                    } else {
                        ToastManager.displayToast(DlgForProcessActivity.this, String.format(getString(R.string.download_finish), msg.arg1, msg.arg2));
                    }
                    Log.d("445631321", "handleMessage:  ----------------------  下载完毕");
                    // Posts a MesageEvent flagged downloadFinish to EventBus subscribers, whatever
                    // the number of successes.
                    MesageEvent m =  new MesageEvent();
                    m.setDownloadFinish(true);
                    EventBus.getDefault().post(m);
                    DlgForProcessActivity.this.finish();
                    break;
                }
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_progress);

        findView();
        // A touch outside the window does not finish the activity. It closes only through Cancel
        // or Back in download mode, or when a worker's finish message arrives.
        setFinishOnTouchOutside(false);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPropram();
            }
        });
    }

    /**
     * Sets the stop flag in every mode but finishes at once only for a download. A delete keeps
     * the dialog open until its thread sends DELETE_FINISH. The return value tells onKeyDown
     * whether Back was handled here.
     */
    private boolean exitPropram() {
        bUndoOperate = true;
        if (mProgressType == HiDefine.PROGRESS_DOWNLOAD){
            finish();
            return true;
        }
        return false;
    }

    /**
     * Besides binding views, reads the intent extras and starts the worker for the requested mode.
     * It must therefore run after setContentView and before anything uses the fields it fills.
     */
    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
        tvMessage = (TextView) findViewById(R.id.tvDialogMessage);
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        mDownloadProcess = (ProgressBar)findViewById(R.id.download_progressbar);

        Intent i = this.getIntent();
        mListStrPathPathConnection = i.getParcelableArrayListExtra("selectList");
        ((ActionCamApp) getApplication()).setPathList(null);
        strSSID = i.getStringExtra("SSID");
        // A missing extra means delete. A value matching neither case starts no worker.
        mProgressType = i.getIntExtra("progressType", HiDefine.PROGRESS_DELETE);
        Log.d("453412311", "findView:  ----------TYPE是---------   " + mProgressType);
        switch (mProgressType) {
            case HiDefine.PROGRESS_DELETE: {
                mListID = i.getIntegerArrayListExtra("nTaskIDArray");
                tvTitle.setText(R.string.deletefile_tip);
                mListDeleteID.clear();
                bDeleteSuccess = false;
                // Delete shows the indeterminate spinner and hides the percent bar; download does
                // the reverse.
                mDownloadProcess.setVisibility(View.GONE);
                findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);
                StartDeleteThread();
                break;
            }
            case HiDefine.PROGRESS_DOWNLOAD: {
                findViewById(R.id.pbDialogProgress).setVisibility(View.GONE);
                mOption = i.getIntExtra("option",HiDefine.RELOAD_OP);
                mDownloadProcess.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.download_title);
                startDownlaod();
                break;
            }
        }

    }

    /**
     * Deletes entries one by one on a background thread. It reports progress before each delete
     * and sends DELETE_FINISH after the loop, whether the loop ran to the end or stopped on a
     * cancel.
     */
    private void StartDeleteThread(){
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < mListStrPathPathConnection.size(); i++) {
                    try {
                        Message msg = handler.obtainMessage();
                        msg.what = DELETE_PROCESS;
                        msg.arg1 = i + 1;
                        msg.arg2 = mListStrPathPathConnection.size();
                        handler.sendMessage(msg);
                        String strFilename;
                        strFilename = mListStrPathPathConnection.get(i).mediaModel.getPath();
                        // An .LRV path is deleted under the same name with .MP4, e.g.
                        // /DCIM/A001.LRV becomes /DCIM/A001.MP4.
                        if (strFilename.endsWith(".LRV")){
                            strFilename = strFilename.substring(0,strFilename.length() - 4) + ".MP4";
                        }
                        // When the path contains the device download path, that many leading
                        // characters are cut off, so a path beginning with that prefix is passed
                        // to deleteFile relative to it.
                        if (strFilename.contains(G.dv.getDownloadPath())) {
                            strFilename = strFilename.substring(G.dv.getDownloadPath().length());
                        }

                        // A return of 0 counts as success. With IDs present the matching ID is
                        // recorded; otherwise only the shared flag is set.
                        if (G.dv.deleteFile(strFilename) == 0) {
                            if (mListID != null) {
                                mListDeleteID.add(mListID.get(i));
                            } else {
                                bDeleteSuccess = true;
                            }
                        }
                        // Checked after the current delete returns, so a cancel does not interrupt
                        // a delete already in progress.
                        if (bUndoOperate){
                            break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                Message msg = handler.obtainMessage();
                msg.what = DELETE_FINISH;
                // Reports the selection size, not the number deleted. The list is cleared only
                // after this value has been captured.
                msg.arg1 = mListStrPathPathConnection.size();
                handler.sendMessage(msg);
                mListStrPathPathConnection.clear();
            }
        }.start();
    }

    /**
     * Builds the RESULT_OK reply for the caller. The deleted IDs travel through the application
     * object's setIntArray, and the rest as extras.
     */
    private void setReturnForResult(int imgPathLen) {
        Intent i = new Intent();
        i.putExtra("dlgType", HiDefine.DLG_FOR_PROGRESS_PATH_LIST);
        i.putExtra("imgPathLen", imgPathLen);
        ((ActionCamApp) getApplication()).setIntArray(mListDeleteID);
        i.putExtra("bDeleteSuccess", bDeleteSuccess);
        setResult(RESULT_OK, i);
    }


    /**
     * Fetches strFilename over HTTP into G.localUpdateDataPath under the URL's last path segment;
     * startDownlaod uses it for thumbnails. tempPath is only tested for null: non-null turns off
     * progress messages and the RENAME_OP collision search. Returns true only when the bytes read
     * equal a nonzero Content-Length.
     */
    private boolean downloadImage(String strFilename, String tempPath ) {
        Log.d("avbngscvx", "downloadImage:  ---------------   111");
        String strName = strFilename.substring(strFilename.lastIndexOf("/") + 1);
        String strLocalPath = G.localUpdateDataPath != null?  G.localUpdateDataPath.getAbsolutePath()+"/": null;
        Log.d("avbngscvx", "downloadImage:  ---------------   444");
        if (strLocalPath == null) {
            Log.d("yingxinquan098", "downloadImage:  -------------- StartLocalFileName==null  ");
            return false;
        }else {
            File posterDir = new File(strLocalPath);
            posterDir.mkdirs();
            strLocalPath = strLocalPath + strName;
            // Names ending in LRV are stored as MP4 with an s added before the extension, e.g.
            // A001.LRV becomes A001s.MP4.
            if (strLocalPath.endsWith("LRV")) {
                strLocalPath = strLocalPath.replace(".LRV","s.MP4");
            }
        }
        long fileSize = 0;
        long download = 0;
        int progress = 0;
        HttpURLConnection connection = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        File handleFile = null;

        Log.d("avbngscvx", "downloadImage:  ---------------   333");
        Log.d("avbngscvx", "downloadImage:  ---------------   555");
        // Resets the bar to 0 before a foreground download. Thumbnail fetches pass a non-null
        // tempPath and leave the bar alone.
        if (tempPath == null) {
            Message msg = handler.obtainMessage();
            msg.what = DOWNLOAD_PROCESS;
            msg.arg1 = 0;
            handler.sendMessage(msg);
        }
        Log.d("avbngscvx", "downloadImage:  ---------------   666");
        try {
            URL url = new URL(strFilename);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setConnectTimeout(HiDefine.DOWNLOAD_CONNECT_TIMEOUT);
            connection.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);
            // Asking for identity encoding keeps the body uncompressed, so the bytes read can be
            // compared with Content-Length.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setDoInput(true);
            connection.setDoOutput(false);

            connection.connect();
            in = new BufferedInputStream(connection.getInputStream());
            String strTempPath ;

            Log.d("yingxinquan098", "downloadImage:  ----------111---------  "  + strLocalPath);
            // Data goes to a .TMP sibling first and reaches the real name only after the length
            // check passes, so a partial transfer does not sit under the final name.
            strTempPath = strLocalPath + ".TMP";
            Log.d("yingxinquan098", "downloadImage:  ----------222---------  "  + strTempPath);
            handleFile = new File(strTempPath);
            out = new BufferedOutputStream(
                    new FileOutputStream(strTempPath));
            byte[] temp = new byte[1024 * 2];
            int bufferSize = 0;
            long lastPro = 0;
            // Zero when the header is absent; the length check after the loop then fails the
            // download.
            fileSize = getContentSize(connection);
            // Abort when the external storage cannot hold the file
            long freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
            Log.d("avbngscvx", "downloadImage:  ----------------   " + freeSpace + "    " + fileSize);
            // Only the external storage root is measured, not the target directory. Returning here
            // still runs the finally block, which closes the streams and the connection.
            if (freeSpace < fileSize) {
                Log.d("avbngscvx", "downloadImage:  --------------  发送SD卡满消息");
                MesageEvent m = new MesageEvent();
                m.setSDCardFull(true);
                EventBus.getDefault().post(m);
                handleFile.delete();
                return false;
            }
            while ((bufferSize = in.read(temp)) > 0) {
                out.write(temp, 0, bufferSize);
                out.flush();
                download += bufferSize;
                if (tempPath == null) {
                    // Whole percent of the expected length, e.g. 5,001,216 of 10,000,000 bytes
                    // gives 50. A message is sent only when this value changes.
                    progress = (int) (download * 1.0f / fileSize * 100);
                    long nowPro = progress ;
                    if (nowPro != lastPro) {
                        Message msg = handler.obtainMessage();
                        msg.what = DOWNLOAD_PROCESS;
                        msg.arg1 = progress;
                        handler.sendMessage(msg);
                        lastPro = nowPro;
                    }
                }
                // Stops at the expected length even if the server keeps sending, or on a cancel.
                // With fileSize 0 the loop ends after the first chunk.
                if ((bUndoOperate) || (download >= fileSize))
                    break;
            }
        } catch (MalformedURLException e) {
            Log.d("avbngscvx", "downloadImage:  ---------------   777 " + e);
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Log.d("avbngscvx", "downloadImage:  ---------------   888 " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("avbngscvx", "downloadImage:  ---------------   999 " + e);
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
                if (connection != null)
                    connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null means the failure came before the temp file was named, so there is nothing to clean
        // up.
        if (handleFile == null) {
            return false;
        }

        // This check catches a cancel, a short read, a read error or a missing length. The temp
        // file is removed and false returned.
        if (download != fileSize || fileSize == 0) {
            if (handleFile.exists()) {
                handleFile.delete();
            }
            return false;
        }

        // Outside RENAME_OP the temp file takes the plain name and the media scanner is told about
        // it. The rename branch sends no scan broadcast.
        if (mOption != HiDefine.RENAME_OP) {

            File toFile = new File(strLocalPath);
            handleFile.renameTo(toFile);

            Uri uri = Uri.fromFile(toFile);
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            HomeActivity.scanFile();
        } else {
            // Splits at the last dot, e.g. /p/A001.MP4 gives the base /p/A001_ and the extension
            // .MP4.
            int nIndex = strLocalPath.lastIndexOf(".");
            String strExtName = strLocalPath.substring(nIndex);
            String strFileName = strLocalPath.substring(0, nIndex)+"_";
            if (tempPath == null) {
                mRenameCount = 0;
                File dest = new File(strLocalPath);
                if (dest.exists()) {
                    // Tries A001_1 to A001_99 and keeps the first free one in mRenameCount. If all
                    // 99 exist, the loop ends on _99.
                    for (int j = 1; j < 100; j++) {
                        strLocalPath = strFileName + j + strExtName;
                        mRenameCount = j;
                        File dest2 = new File(strLocalPath);
                        if (!dest2.exists())
                            break;
                    }
                }
            }
            File toFile = new File(strLocalPath);
            handleFile.renameTo(toFile);

        }
        return true;
    }

    /**
     * Same transfer, naming and rename rules as downloadImage, but the URL and file name both come
     * from the entry's media path, and the entry's reported size is checked first. startDownlaod
     * passes a null tempPath, so progress is shown and RENAME_OP picks a free numbered name.
     */
    private boolean downloadImagePathConnection(PathConnection pathConnection, String tempPath ) {
        String strFilename;
        String strName = pathConnection.mediaModel.getPath().substring(pathConnection.mediaModel.getPath().lastIndexOf("/") + 1);
        String strLocalPath = G.localUpdateDataPath != null?  G.localUpdateDataPath.getAbsolutePath()+"/": null;
        // Without a local data directory, nothing is attempted.
        if (strLocalPath == null) {
            return false;
        } else {
            File posterDir = new File(strLocalPath);
            posterDir.mkdirs();
            strLocalPath = strLocalPath + strName;
            if (strLocalPath.endsWith("LRV")) {
                strLocalPath = strLocalPath.replace(".LRV", "s.MP4");
            }
        }
        strFilename = pathConnection.mediaModel.getPath();
        if (pathConnection.mediaModel.getSize() < MaxSize) {
            long fileSize = 0;
            long download = 0;
            int progress = 0;
            HttpURLConnection connection = null;
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            File handleFile = null;

            Log.d("453412311", "downloadImage:  ---------------   555");
            if (tempPath == null) {
                Message msg = handler.obtainMessage();
                msg.what = DOWNLOAD_PROCESS;
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
            Log.d("453412311", "downloadImage:  ---------------   666");
            try {
                URL url = new URL(strFilename);
                connection = (HttpURLConnection) url
                        .openConnection();
                connection.setConnectTimeout(HiDefine.DOWNLOAD_CONNECT_TIMEOUT);
                connection.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setDoInput(true);
                connection.setDoOutput(false);
                connection.connect();
                in = new BufferedInputStream(connection.getInputStream());
                String strTempPath;

                Log.d("453412311", "downloadImage:  ----------111---------  " + strLocalPath);
                strTempPath = strLocalPath + ".TMP";
                Log.d("453412311", "downloadImage:  ----------222---------  " + strTempPath);
                handleFile = new File(strTempPath);
                out = new BufferedOutputStream(
                        new FileOutputStream(strTempPath));
                byte[] temp = new byte[1024 * 2];
                int bufferSize = 0;
                long lastPro = 0;
                fileSize = getContentSize(connection);
                // Abort when the external storage cannot hold the file
                long freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
                Log.d("453412311", "downloadImage:  ----------------   " + freeSpace + "    " + fileSize);
                if (freeSpace < fileSize) {
                    Log.d("453412311", "downloadImage:  --------------  发送SD卡满消息");
                    MesageEvent m = new MesageEvent();
                    m.setSDCardFull(true);
                    EventBus.getDefault().post(m);
                    handleFile.delete();
                    return false;
                } else {
                    // Reads until end of stream, the expected length or a cancel, and reports
                    // changes of whole percent as in downloadImage.
                    while ((bufferSize = in.read(temp)) > 0) {
                        out.write(temp, 0, bufferSize);
                        out.flush();
                        download += bufferSize;
                        if (tempPath == null) {
                            progress = (int) (download * 1.0f / fileSize * 100);
                            long nowPro = progress;
                            if (nowPro != lastPro) {
                                Message msg = handler.obtainMessage();
                                msg.what = DOWNLOAD_PROCESS;
                                msg.arg1 = progress;
                                handler.sendMessage(msg);
                                lastPro = nowPro;
                            }
                        }
                        if ((bUndoOperate) || (download >= fileSize))
                            break;
                    }
                }
            } catch (MalformedURLException e) {
                Log.d("avbngscvx", "downloadImage:  ---------------   777 " + e);
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                Log.d("avbngscvx", "downloadImage:  ---------------   888 " + e);
                e.printStackTrace();
            } catch (IOException e) {
                Log.d("avbngscvx", "downloadImage:  ---------------   999 " + e);
                e.printStackTrace();
            } finally {
                try {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                    if (connection != null)
                        connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (handleFile == null) {
                return false;
            }

            // Fails and deletes the temp file unless the full expected length arrived.
            if (download != fileSize || fileSize == 0) {
                if (handleFile.exists()) {
                    handleFile.delete();
                }
                return false;
            }

            if (mOption != HiDefine.RENAME_OP) {

                File toFile = new File(strLocalPath);
                handleFile.renameTo(toFile);

                Uri uri = Uri.fromFile(toFile);
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                HomeActivity.scanFile();
            } else {
                int nIndex = strLocalPath.lastIndexOf(".");
                String strExtName = strLocalPath.substring(nIndex);
                String strFileName = strLocalPath.substring(0, nIndex) + "_";
                // mRenameCount is rewritten on every foreground RENAME_OP download, and
                // startDownlaod reads it right after this method returns.
                if (tempPath == null) {
                    mRenameCount = 0;
                    File dest = new File(strLocalPath);
                    if (dest.exists()) {
                        for (int j = 1; j < 100; j++) {
                            strLocalPath = strFileName + j + strExtName;
                            mRenameCount = j;
                            File dest2 = new File(strLocalPath);
                            if (!dest2.exists())
                                break;
                        }
                    }
                }
                File toFile = new File(strLocalPath);
                handleFile.renameTo(toFile);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Walks header keys by index from 0 until a null key and returns the parsed value of the first
     * key spelled exactly Content-Length; the match is case-sensitive. Returns 0 when no such key
     * is found.
     */
    private long getContentSize(HttpURLConnection connection) {
        int i = 0;
        String key;
        while ((key = connection.getHeaderFieldKey(i)) != null) {
            if (key.equals("Content-Length")) {
                return Long.parseLong(connection.getHeaderField(i));
            }
            i++;
        }
        return 0;
    }

    /**
     * Downloads the selection on a background thread. For each success it also places a .THM file
     * under G.localUpdateDataPath/cache/, preferring a copy of the per-SSID cached thumbnail over
     * a network fetch.
     */
    private void startDownlaod() {
        new Thread() {
            @Override
            public void run() {
                int nDownload = 0;
                int nOkNum = 0;

                for (int i = 0; i < mListStrPathPathConnection.size(); i++) {
                    // Sent before each file so the dialog shows which entry of how many is in
                    // progress.
                    Message msg = handler.obtainMessage();
                    msg.what = DOWNLOAD_TOTAL_PROCESS;
                    msg.arg1 = i+1;
                    handler.sendMessage(msg);
                    PathConnection pc = mListStrPathPathConnection.get(i);
                    boolean bIsOK;
                    Log.d("453412311", "run:  ------------------    22222");
                    bIsOK = downloadImagePathConnection(pc, null);
                    nDownload++;
                    if (bIsOK) {
                        nOkNum++;
                        // The thumbnail URL is the media path with its last four characters
                        // replaced, e.g. .../A001.MP4 gives .../A001.THM. This branch runs only
                        // after downloadImagePathConnection succeeded, which requires a non-null
                        // G.localUpdateDataPath.
                        String strFilename = pc.mediaModel.getPath().substring(0,pc.mediaModel.getPath().length() - 4)+".THM";
                        String strName = strFilename.substring(strFilename.lastIndexOf("/") + 1);
                        String strLocalPath1 = G.localUpdateDataPath != null?  G.localUpdateDataPath.getAbsolutePath()+"/cache/"+strSSID+"/": null;
                        // The source is the thumbnail already cached under cache/<SSID>/, e.g.
                        // cache/<SSID>/A001.THM.
                        String src = strLocalPath1 +strName.substring(0,strName.length()-4)+".THM";
                        String strLocalPath = G.localUpdateDataPath != null?  G.localUpdateDataPath.getAbsolutePath()+"/cache/": null;
                        // The destination takes the media file's rename suffix, e.g. mRenameCount
                        // 1 gives cache/A001_1.THM; otherwise it is cache/A001.THM.
                        if (mOption == HiDefine.RENAME_OP){
                            if (mRenameCount == 0){
                                strLocalPath  = strLocalPath + strName;
                            } else {
                                strLocalPath =  strLocalPath + strName.substring(0,strName.length()-4)+"_" +mRenameCount +".THM";
                            }
                        }else {
                            strLocalPath  = strLocalPath + strName.substring(0,strName.length()-4)+".THM";
                        }
                        boolean canCopy =  copyFile(src,strLocalPath);
                        if (!canCopy) {
                            // When no cached copy exists or the copy fails, the thumbnail is
                            // fetched over HTTP. The non-null tempPath keeps the progress bar
                            // untouched, and the file lands under G.localUpdateDataPath with its
                            // plain name rather than at strLocalPath.
                            downloadImage(strFilename, strLocalPath);
                        }
                        // Cleared so the next entry's thumbnail does not inherit this suffix.
                        mRenameCount = 0;
                    }

                    if (bUndoOperate)
                        break;
                }
                // The finish message, with its toast and EventBus event, is sent only when every
                // entry was attempted without a cancel. After a cancel, the activity has already
                // been finished by exitPropram.
                if (nDownload == mListStrPathPathConnection.size() && bUndoOperate == false){
                    Message msg = handler.obtainMessage();
                    msg.what = DOWNLOAD_FINISH;
                    msg.arg1 = nOkNum;
                    msg.arg2 = mListStrPathPathConnection.size();
                    handler.sendMessage(msg);
                }
                // Cleared once the loop ends, whether it completed or stopped on a cancel.
                mListStrPathPathConnection.clear();
            }
        }.start();
    }

    /**
     * Copies oldPathName to newPathName in 1 KiB blocks, printing the running byte total to
     * standard output. Returns false when the source is missing, before anything is opened, and
     * false on any exception; otherwise returns true. Both streams are closed in finally.
     */
    private boolean copyFile(String oldPathName, String newPathName) {
        boolean success;
        if (!new File(oldPathName).exists()){
            return false;
        }
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int byteSum = 0;
            int byteRead = 0;
            inStream = new FileInputStream(oldPathName); // 读入原文件
            fs = new FileOutputStream(newPathName);
            byte[] buffer = new byte[1024];
            while ((byteRead = inStream.read(buffer)) != -1) {
                byteSum += byteRead; // 字节数 文件大小
                System.out.println(byteSum);
                fs.write(buffer, 0, byteRead);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }


    /**
     * Back goes through exitPropram. In download mode the key then reaches the default handling
     * after the activity is already finishing. Otherwise the default handling is skipped, so Back
     * only sets the stop flag and the dialog stays until the delete thread reports. Other keys go
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!exitPropram()){
                    ret = false;
                }
                break;
            default:
                break;
        }
        return ret ? super.onKeyDown(keyCode, event) : false;

    }
}
