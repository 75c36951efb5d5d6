/*
 * Runs a remote file operation behind a progress dialog: it deletes listed files, deletes every
 * file of one type, or downloads a list of files, chosen by the type extra in the starting intent.
 * A presenter created in addData does the channel work and calls back into updateProgressText,
 * setMessageText and setResultForOperate. The presenter also reads or writes the public flags
 * isWorking, isHigh and isNeedRenameFile, so these are state shared by both classes. If any file
 * to be downloaded already exists locally, a rename prompt is shown first and the download starts
 * in onActivityResult. Otherwise the download starts at once.
 */
package com.ralvelix.ui.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvelix.socket.AmbaRequestCallback;
import com.callario.xtugo.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The type Amba dlg or delete activity.
 */
@Deprecated
public class AmbaDlgOrDeleteActivity extends Activity {
    /**
     * The Amba dlg result.
     */
    public static final String AMBA_DLG_RESULT = "amba_result";
    /**
     * The constant DIALOG_FILE_LIST.
     */
    public static final String DIALOG_FILE_LIST = "amba_list";
    /**
     * Intent key for the operation; its value should be one of the five type constants below.
     */
    public static final String DIALOG_TYPE = "amba_type";
    /**
     * These are Integer objects, but comparing them with an int field or local unboxes them, so
     * every == test in this class compares values.
     */
    public static final Integer DIALOG_DOWNLOAD_TYPE_NORMAL = 0x2B37;
    public static final Integer DIALOG_DOWNLOAD_TYPE_HD = 0x2B38;

    public static final Integer DIALOG_DELETE_TYPE_NORMAL = 0x2B34;
    public static final Integer DIALOG_DELETE_TYPE_VIDEO = 0x2B35;
    public static final Integer DIALOG_DELETE_TYPE_PHOTO = 0x2B36;
    private AmbaDlgOrDeletePresenter ambaDlgOrDeletePresenter;
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnCancel;
    /**
     * Holds the type from the intent and is later reused as the result code passed to setResult.
     */
    public int current_operate_type;
    private ProgressBar mDownloadProcess;
    private TextView download_progress_text;
    /**
     * Set true by the presenter when a data transfer starts and false when the queue empties; it
     * gates remote cancel and deletion of the partial local file.
     */
    public boolean isWorking = false;
    /**
     * The same list object becomes the presenter's download queue, so the presenter's in-place
     * .LRV rewrite and its removal of finished entries both change this list.
     */
    ArrayList<String> fileList;
    /**
     * Total number of files at the start, used as the denominator of the "n of total" message.
     */
    private int file_count = 0;
    /**
     * Read by the presenter to add the "s" suffix to local HD file names and to choose .MP4 or
     * .LRV remote paths.
     */
    public boolean isHigh = true;
    /**
     * Set by the rename choice; the presenter then picks a numbered local name that is not yet
     * taken.
     */
    public boolean isNeedRenameFile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        // Touching outside cannot close the screen, so leaving goes through the cancel button's
        // cleanup or a result.
        setFinishOnTouchOutside(false);
        initView();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvDialogTitle);
        tvMessage = findViewById(R.id.tvDialogMessage);
        btnCancel = findViewById(R.id.btnDialogCancel);
        mDownloadProcess = findViewById(R.id.download_progressbar);
        download_progress_text = findViewById(R.id.download_progress_text);

        btnCancel.setOnClickListener(view -> {
            // The queue is replaced and the partial local file removed before dismissDialog
            // cancels the remote transfer; deleteUndoneFile needs isWorking still true, and
            // nothing here resets it.
            ambaDlgOrDeletePresenter.clearDownloadArray();
            ambaDlgOrDeletePresenter.deleteUndoneFile();
            ambaDlgOrDeletePresenter.clearDeleteArray();
            dismissDialog();
        });
        addData();
    }

    private void dismissDialog() {
        // 正在下载时先取消远端传输
        boolean isDownload = current_operate_type == DIALOG_DOWNLOAD_TYPE_NORMAL | current_operate_type == DIALOG_DOWNLOAD_TYPE_HD;
        if (current_operate_type != -1 && isDownload && isWorking) {
            ambaDlgOrDeletePresenter.cancelGetFile();
        }
        finish();
    }

    private void addData() {
        // The presenter's constructor opens the data connection and registers itself as the
        // channel listener, so it must exist before any request below.
        ambaDlgOrDeletePresenter = new AmbaDlgOrDeletePresenter(this);

        int intExtra = getIntent().getIntExtra(DIALOG_TYPE, -1);
        fileList = getIntent().getStringArrayListExtra(DIALOG_FILE_LIST);
        // -1 is the getIntExtra default, meaning the intent carried no type.
        if (intExtra == -1) {
            finish();
        }

        current_operate_type = intExtra;

        //type 为 删除操作
        boolean isDelete = intExtra == DIALOG_DELETE_TYPE_NORMAL | intExtra == DIALOG_DELETE_TYPE_VIDEO | intExtra == DIALOG_DELETE_TYPE_PHOTO;
        if (isDelete) {
            deleteUI();
            if (intExtra == DIALOG_DELETE_TYPE_NORMAL) {
                if (fileList == null) {
                    finish();
                }
                // Completion is reported through the presenter's channel events, which call
                // setResultForOperate, so these callbacks are left empty.
                ambaDlgOrDeletePresenter.deleteArrayTopFile(fileList, new AmbaRequestCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void failure() {
                    }
                });
            } else if (intExtra == DIALOG_DELETE_TYPE_VIDEO) {
                // Video and photo types ask the device to delete every file of that type in one
                // command, without a file list.
                ambaDlgOrDeletePresenter.deleteAllTypeFile(AmbaDlgOrDeletePresenter.AMBA_DELETE_TYPE_VIDEO, new AmbaRequestCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void failure() {

                    }
                });
            } else {
                ambaDlgOrDeletePresenter.deleteAllTypeFile(AmbaDlgOrDeletePresenter.AMBA_DELETE_TYPE_PHOTO, new AmbaRequestCallback() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void failure() {

                    }
                });
            }
            //type 下载操作
        } else if (intExtra == DIALOG_DOWNLOAD_TYPE_NORMAL | intExtra == DIALOG_DOWNLOAD_TYPE_HD) {
            if (fileList == null) {
                finish();
                return;
            }
            // Counted before any skip removes entries, so the message keeps the original total.
            file_count = fileList.size();

            downloadUI();

            isHigh = intExtra == DIALOG_DOWNLOAD_TYPE_HD;

            // Counts remote files whose mapped local path already exists; for example, three files
            // with two already downloaded give 2 and trigger the prompt.
            int repeatCount = 0;
            for (String item : fileList) {
                String local = AmbaPlaybackUtil.remotePathExchangeLocal(item);
                if (local != null) {
                    File file = new File(local);
                    if (file.exists()) {
                        repeatCount++;
                    }
                }
            }

            if (repeatCount > 0) {
                // Nothing is downloaded here; onActivityResult starts the download for request
                // code 1111.
                AmbaPlaybackUtil.showRenameDialog(this, repeatCount);
            } else {
                // The .LRV rewrite must happen before downloadFile so that non-HD requests name
                // the low-resolution remote files.
                ambaDlgOrDeletePresenter.replaceFile(fileList, isHigh);
                ambaDlgOrDeletePresenter.downloadFile(fileList, new AmbaRequestCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void failure() {
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1111 with RESULT_OK and non-null data starts the download.
        boolean request = requestCode == 1111;
        request &= resultCode == RESULT_OK;
        if (request && data != null) {
            // Missing extras default to 5 and 1, which means dialog type 5 with the first option.
            int dSumNum = data.getIntExtra("dlgType", 5);
            int dlgOption = data.getIntExtra("Option", 1);

            if (dSumNum == 5) {
                switch (dlgOption) {
                    case 1:
                        Log.d("yunqi_debug", "onActivityResult: reload");
                        break;
                    // Downloads every listed file, leaving isNeedRenameFile false.
                    case 2:
                        Log.d("yunqi_debug", "onActivityResult: rename");
                        isNeedRenameFile = true;
                        break;
                    case 3:
                        Log.d("yunqi_debug", "onActivityResult: skip");
                        // Drops files that already exist locally; for example [A, B, C] with B
                        // present leaves [A, C].
                        ArrayList<String> skipList = new ArrayList<>();

                        for (int i = 0; i < fileList.size(); i++) {
                            String local = AmbaPlaybackUtil.remotePathExchangeLocal(fileList.get(i));
                            if (!TextUtils.isEmpty(local)) {
                                File file = new File(local);
                                if (file.exists()) {
                                    skipList.add(fileList.get(i));
                                }
                            }
                        }

                        fileList.removeAll(skipList);
                        if (fileList.size() == 0) {
                            dismissDialog();
                        }
                        break;
                    default:

                        break;
                }
                // The rename and reload options, and skip with files left, all end here, starting
                // the download with the current list.
                ambaDlgOrDeletePresenter.replaceFile(fileList, isHigh);
                ambaDlgOrDeletePresenter.downloadFile(fileList, new AmbaRequestCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void failure() {
                    }
                });
            }
        }
    }

    /**
     * Update progress text.
     *
     * @param progress the progress
     */
    public void updateProgressText(int progress) {
        // The presenter passes the transfer percentage, so values are expected to run from 0 to
        // 100.
        download_progress_text.setText(progress + "%");
        mDownloadProcess.setProgress(progress);
    }

    /**
     * Sets message text.
     *
     * @param size the number of files still to download
     */
    public void setMessageText(int size) {
        if (file_count > 1) {
            // size is the remaining queue including the current file; with file_count 5, size 5
            // shows 1 of 5 and size 2 shows 4 of 5.
            tvMessage.setText(String.format(getString(R.string.download_tip), file_count - size + 1, file_count));
        } else if (file_count == 1) {
            tvMessage.setText(getString(R.string.download_message));
        }
    }

    private void downloadUI() {
        tvTitle.setText(R.string.download_title);
        // Downloads swap the indeterminate spinner for the percentage bar and text.
        findViewById(R.id.pbDialogProgress).setVisibility(View.GONE);
        mDownloadProcess.setVisibility(View.VISIBLE);
        download_progress_text.setVisibility(View.VISIBLE);
    }

    private void deleteUI() {
        tvTitle.setText(R.string.deletefile_tip);
        findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);
        mDownloadProcess.setVisibility(View.GONE);
        download_progress_text.setVisibility(View.INVISIBLE);
        // Hiding cancel means a delete cannot be stopped from this screen.
        btnCancel.setVisibility(View.GONE);
        tvMessage.setText(getString(R.string.deletefile_tip));
    }

    /**
     * Sets result for operate.
     *
     * @param result the result
     */
    public void setResultForOperate(int result) {
        // 发送结果
        Intent intent = new Intent();
        intent.putExtra(AMBA_DLG_RESULT, result);
        // The caller tells operations apart by the result code, and reads their outcome from the
        // AMBA_DLG_RESULT extra.
        setResult(current_operate_type, intent);
        dismissDialog();
    }


}
