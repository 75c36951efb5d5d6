/*
 * Shows a dialog-style progress screen for the background download and returns to the caller the
 * names of the files it saw. onCreate registers a DownloadReceiver for DownloadIntentService
 * broadcasts, and onDestroy unregisters it. DOWNLOADING states update the text and the bar and
 * record the file name; ALL_DOWNLOAD_FINISH closes the screen. Cancelling stops the shared
 * download, closes the screen and deletes the file that was in progress.
 */
package com.ralrovo.ui.playback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callario.xtugo.R;
import com.ralrovo.bean.SSDownloadState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SSDownloadStateDialogActivity extends Activity {

    public static final int RESULT_CODE_DOWNLOAD_DIALOG = 87865;
    public static final String RESULT_DOWNLOAD_DATA = "doneFileList";
    private static final String TAG = SSDownloadStateDialogActivity.class.getSimpleName();
    private TextView ss_dialog_title;
    private TextView ss_dialog_download_text;
    private ProgressBar ss_dialog_download_progress;
    private Button ss_dialog_download_cancel;
    private DownloadReceiver downloadReceiver;
    private ArrayList<String> doneFileList;
    private String currentDownloadFile;

    /**
     * Result code 87865 carries doneFileList, which is null if no progress broadcast arrived.
     */
    public void finishDialog() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_DOWNLOAD_DATA,doneFileList);
        setResult(RESULT_CODE_DOWNLOAD_DIALOG,intent);
        finish();
    }

    private void updateProgress(SSDownloadState state) {
        if (ss_dialog_download_text == null | ss_dialog_download_progress == null) {
            return;
        }
        // Views are updated on the UI thread, whichever thread calls this method.
        runOnUiThread(() -> {
            String prefix = getString(R.string.ss_downloading) + " ";
            ss_dialog_download_text.setText(prefix + state.getFileName() + "(" + state.getProgress() + "%)");
            ss_dialog_download_progress.setProgress(state.getProgress());
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_ss_download);
        downloadReceiver = new DownloadReceiver();
        registerReceiver(downloadReceiver, new IntentFilter(DownloadIntentService.DOWNLOAD_TASK));

        ss_dialog_title = findViewById(R.id.ss_dialog_title);
        ss_dialog_download_text = findViewById(R.id.ss_dialog_download_text);
        ss_dialog_download_progress = findViewById(R.id.ss_dialog_download_progress);
        ss_dialog_download_cancel = findViewById(R.id.ss_dialog_download_cancel);
        ss_dialog_title.setText(getString(R.string.ss_download));
        // The download is cancelled before the partial file is deleted; the file name comes from
        // the last DOWNLOADING broadcast.
        ss_dialog_download_cancel.setOnClickListener((l) -> {
            DownloadIntentService.cancelDownloadTask();
            finishDialog();
            // remove the partially downloaded file
            File folder = new File("/mnt/sdcard/DCIM/ActionCam/");
            File file = new File("/mnt/sdcard/DCIM/ActionCam/" + currentDownloadFile);
            Log.d(TAG, "undone: " + file);
            // The canonical-path check keeps deletion inside the ActionCam folder; a name such as
            // ../x resolves outside it and is left alone.
            if (isInsideFolder(file, folder) && file.exists()) {
                file.delete();
            }
        });

    }

    /**
     * Resolves both paths and compares them with a trailing separator, so a sibling folder such as
     * ActionCam2 is not taken as inside; any IOException counts as outside.
     */
    private static boolean isInsideFolder(File file, File folder) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
        downloadReceiver = null;
    }

    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                SSDownloadState state = intent.getParcelableExtra(DownloadIntentService.DOWNLOAD_STATE);
                if (state != null) {
                    Log.d(TAG, "onReceive: state: " + state.toString());
                    if (state.getState().equals("DOWNLOADING")) {
                        updateProgress(state);
                        currentDownloadFile = state.getFileName();
                        // The list is created lazily and each name is added once; it includes the
                        // file still downloading, not only finished ones.
                        if (doneFileList ==null){
                            doneFileList =new ArrayList<>();
                        }
                        if (!doneFileList.contains(state.getFileName())){
                            doneFileList.add(state.getFileName());
                        }
                    } else if (state.getState().equals("ALL_DOWNLOAD_FINISH")) {
                        finishDialog();
                    }
                }
            }
        }
    }


}
