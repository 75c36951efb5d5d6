/*
 * Dialog-styled activity that deletes a list of files on a background thread, showing "i of n"
 * progress, then closes and posts a MesageEvent flagged as delete-finished. The path list is taken
 * from ActionCamApp and the application's slot is cleared at once. Only progressType 1 starts the
 * deletion, from findView during onCreate. For each path it deletes the local file through
 * FileUtils, turns the path into a name on G.dv and asks G.dv to delete that too, recording
 * success per task ID or in one flag.
 */
package com.selnelor.dv.localimage.weight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.refesh.FileUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 本地文件删除
 */
public class DlgForDeleteLocalProcessActivity extends Activity {
    private static final String TAG = "DlgForProcessActivity";

    /**
     * Filled from the application in findView and cleared by the worker thread once the finish
     * message is sent.
     */
    private ArrayList<String> mListStrPath;
    private String strSSID;
    /**
     * Optional task IDs matched to mListStrPath by index.
     */
    private ArrayList<Integer> mListID;
    /**
     * IDs whose remote delete returned 0; setReturnForResult hands them to the application.
     */
    private ArrayList<Integer> mListDeleteID = new ArrayList<Integer>();

    private TextView tvTitle, tvMessage;
    private Button btnCancel;
    private ProgressBar mDownloadProcess;

    /**
     * The handler acts only on DELETE_PROCESS and DELETE_FINISH; any other what value reaches its
     * default branch.
     */
    private static final int DELETE_PROCESS = 0;
    private static final int DELETE_FINISH = 1;
    private static final int DOWNLOAD_CANCEL = 3;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_TOTAL_PROCESS = 4;
    private static final int DOWNLOAD_PROCESS = 5;

    private int mProgressType;
    private int TYPE;

    private boolean bDeleteSuccess = false;
    /**
     * Set on the UI thread by a back press and read by the worker after each file, so deletion
     * stops after the current file.
     */
    private boolean bUndoOperate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        // Passed unchanged to FileUtils.delete; defaults to 1.
        TYPE = getIntent().getIntExtra("TYPE", 1);
        findView();
        setFinishOnTouchOutside(false);
        btnCancel.setVisibility(View.GONE);
    }

    /**
     * Always flags the worker to stop. It finishes and returns true only for progressType 2;
     * otherwise the back key is swallowed and the dialog stays until the loop ends.
     */
    private boolean exitPropram() {
        bUndoOperate = true;

        if(mProgressType == 2) {
            message = handler.obtainMessage();
            message.what = DOWNLOAD_CANCEL;
            handler.sendMessage(message);
        }

        if(mProgressType == 2) {
            finish();
            return true;
        }
        return false;
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
        tvMessage = (TextView) findViewById(R.id.tvDialogMessage);
        btnCancel = (Button) findViewById(R.id.btnDialogCancel);
        mDownloadProcess = (ProgressBar) findViewById(R.id.download_progressbar);

        Intent intent = getIntent();
        // The list is taken and the application's slot emptied, so a second dialog does not reuse
        // it.
        mListStrPath = ((ActionCamApp)getApplication()).getPathList();
        ((ActionCamApp)getApplication()).setPathList(null);

        strSSID = intent.getStringExtra("SSID");
        mProgressType = intent.getIntExtra("progressType", 1);

        // Any progressType other than 1 leaves the dialog without starting work.
        if(mProgressType == 1) {
            mListID = intent.getIntegerArrayListExtra("nTaskIDArray");
            tvTitle.setText(R.string.deletefile_tip);

            mListDeleteID.clear();
            bDeleteSuccess = false;
            mDownloadProcess.setVisibility(View.GONE);
            findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);

            StartDeleteThread();
        }
    }

    Message message = null;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_PROCESS:
                    // arg1 is the 1-based current file and arg2 the total, e.g. 3 and 5.
                    String strMessage = String.format(getString(R.string.deletefile_msg2), msg.arg1, msg.arg2);
                    tvMessage.setText(strMessage);
                    break;
                case DELETE_FINISH:
                    // The activity finishes before the event is posted on the bus.
                    finish();
                    //通知已删除
                    MesageEvent event = new MesageEvent();
                    event.setDeleteFinish(true);
                    EventBus.getDefault().post(event);
                    break;
                default:
                    break;
            }
        }
    };

    private void StartDeleteThread() {
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < mListStrPath.size(); i++) {
                    try {
                        Message message = handler.obtainMessage();
                        message.what = DELETE_PROCESS;
                        message.arg1 = i + 1;
                        message.arg2 = mListStrPath.size();
                        handler.sendMessage(message);

                        // 删除准备删除的文件
                        String strPath = mListStrPath.get(i);
                        FileUtils.delete(strPath, DlgForDeleteLocalProcessActivity.this, TYPE);
                        // A low-res clip maps to its main video for the remote delete: "clip.LRV"
                        // becomes "clip.MP4".
                        if (strPath.endsWith(".LRV")) {
                            strPath = strPath.substring(0,strPath.length() - 4) + ".MP4";
                        }
                        // Strips as many leading characters as the download path has, e.g.
                        // "/dl/a.MP4" with "/dl" gives "/a.MP4".
                        if (strPath.contains(G.dv.getDownloadPath())) {
                            strPath = strPath.substring(G.dv.getDownloadPath().length());
                        }
                        // A return of 0 counts as success. With task IDs, the ID at the same index
                        // is recorded; without them, only the single flag is set.
                        if (G.dv.deleteFile(strPath) == 0) {
                            Log.d("yunqi_debug", "删除成功 ");
                            if (mListID != null) {
                                Log.d("yunqi_debug", "mListID is null");
                                mListDeleteID.add(mListID.get(i));
                            } else {
                                Log.d("yunqi_debug", "mListID not null");
                                bDeleteSuccess = true;
                            }
                        } else {
                            Log.d("yunqi_debug", "删除失败: " + strPath);
                        }
                        // Checked after each file, so a back press ends the loop early.
                        if(bUndoOperate)
                            break;
                    } catch (Exception e) {
                        // A failure on one path is printed and the loop moves on to the next.
                        e.printStackTrace();
                    }
                }
                // The finish message is sent even when the loop stopped early.
                Message message = handler.obtainMessage();
                message.what = DELETE_FINISH;
                message.arg1 = mListStrPath.size();
                handler.sendMessage(message);

                mListStrPath.clear();
            }
        }.start();
    }

    /**
     * Builds the RESULT_OK intent and passes the deleted IDs through the application rather than
     * the intent.
     */
    private void setReturnForResult(int imgPathLen) {
        Intent intent = new Intent();
        intent.putExtra("dlgType", HiDefine.DLG_FOR_PROGRESS_PATH_LIST);
        intent.putExtra("imgPathLen", imgPathLen);
        ((ActionCamApp)getApplication()).setIntArray(mListDeleteID);
        intent.putExtra("bDeleteSuccess", bDeleteSuccess);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super leaves the back key unhandled for progressType
            // 1.
            if(!exitPropram())
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
