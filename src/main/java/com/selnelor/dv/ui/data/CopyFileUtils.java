/*
 * Copies a firmware file from the app's assets into the app-specific external JKHardVersion
 * directory, shows a non-cancelable progress dialog, then hands the copied file to
 * FirmwareConnectUtils for sending to the camera. copyFile does the blocking copy on the calling
 * thread and reports through a main-looper Handler: message 2 builds the dialog, message 0 carries
 * the copy percent and message 1 the transfer percent. The Handler runs messages in the order they
 * were sent, so the dialog exists before any progress update touches its views. Counters, context,
 * dialog views and the copied path live in one shared singleton, so a second copy started during
 * the first overwrites them.
 */
package com.selnelor.dv.ui.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.callario.xtugo.R;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CopyFileUtils {
    private static CopyFileUtils instance;
    private Long FileSize = 0L;
    private Long CurrentCopySize = 0L;
    private int percent;
    private int newstPercent;
    private Context mContext;
    private String CopyFilePath;
    private AlertDialog dialog;
    private TextView dialogTitle;
    private ProgressBar progressBar;
    private TextView ProgressText;
    private ExecutorService executorService;
    private int port = 8080;

    public static CopyFileUtils getInstance() {
        if (instance == null) {
            instance = new CopyFileUtils();
        }
        return instance;
    }

    private CopyFileUtils() {
        // Fixed pool of three threads with a queue bounded at 128 tasks. Once all threads are busy
        // and the queue is full, the default handler rejects further submissions.
        executorService = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(128));
    }

    /**
     * Expects CameraParmeras.UpdateFirmVersionName to be set, since the target file name comes
     * from it. The call blocks until the whole asset is copied, while the UI work runs later on
     * the main thread.
     */
    public void copyFile(String filesName, int copyType, Context context) {
        mContext = context;
        CurrentCopySize = 0L;
        percent = 0;
        newstPercent = 0;
        File file = new File("/sdcard/JKHardVersion/");
        if (!file.exists()) {
            file.mkdir();
        }

        // Queued first so the dialog is built before the progress messages sent below reach the
        // main thread.
        handler.sendEmptyMessage(2);
        // The copy goes to the app-specific external JKHardVersion directory. getExternalFilesDir
        // must return a directory here, because its result is dereferenced directly.
        String path = context.getExternalFilesDir("JKHardVersion").getAbsolutePath() + "/";
        File saveFile = new File(path);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        File pathFile = new File(path, CameraParmeras.UpdateFirmVersionName);
        if (!pathFile.exists()) {
            try {
                pathFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = assetManager.open(filesName);
            final File targetFile = new File(path + CameraParmeras.UpdateFirmVersionName);
            CopyFilePath = path + CameraParmeras.UpdateFirmVersionName;
            // available() only estimates the remaining bytes. It serves as the percentage
            // denominator until the real count replaces it after the loop.
            FileSize = Long.valueOf(inputStream.available());
            Log.d("4541212444333", "copyFile:  -------开始复制文件到本地-----------    " + CopyFilePath + "    " + FileSize);

            //复制数据
            outputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                Log.d("4541212444333", "copyFile:  ---------------------------------  复制进来的    ");
                // Writes and counts exactly the bytes that were read.
                outputStream.write(buffer, 0, length);
                CurrentCopySize = CurrentCopySize + length;
                // For example, 2048/2500 gives 81. The value stays below 100 until reading ends.
                newstPercent = Math.min(99, (int) ((float) (CurrentCopySize * 1.0 / (FileSize * 1.0)) * 100.0));
                Log.d("4541212444333", "copyFile:  ----------------   "+newstPercent+"    "+CurrentCopySize+"     "+FileSize);
                // Sends only when the whole percentage changes, so thousands of 1024-byte chunks
                // produce at most about 100 UI messages. If available() returned 0, the ratio is
                // infinite, the int cast gives Integer.MAX_VALUE, and the cap holds the value at
                // 99.
                if (newstPercent != percent) {
                    percent = newstPercent;
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = percent;
                    handler.sendMessage(msg);

                }

            }
            // The copied byte count is the real size.
            FileSize = CurrentCopySize;
            // This explicit message is the only one that reaches 100, and it is what makes the
            // handler start the hand-off.
            Message doneMsg = new Message();
            doneMsg.what = 0;
            doneMsg.arg1 = 100;
            handler.sendMessage(doneMsg);
        } catch (IOException e) {
            Log.d("4541212444333", "copyFile:  -----------------   " + e);
            // Posted behind the show-dialog message, so the dialog exists when this runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Toast.makeText(mContext, "Prepare Firmware Failure", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } finally {
            // If opening the asset threw, both streams are still null; the exception that follows
            // is caught here and only logged.
            try {
                Log.d("4541212444333", "copyFile:  -------------------- 关闭复制流");
                inputStream.close();
                outputStream.flush();
                outputStream.close();


            } catch (Exception e) {
                Log.d("4541212444333", "copyFile:  ----------2-------   " + e);
            }
        }

    }

    /**
     * The size is narrowed to int, so a byte count above Integer.MAX_VALUE would wrap.
     */
    public void sendFileMessage(String path) {

        if (dialog != null) {
            dialog.dismiss();
        }
        Log.d("454121244444","sendFileMessage:  -----------------   文件已经复制到手机完毕，准备发送给相机    "+FileSize);
        FirmwareConnectUtils.getInstance().connect(mContext,FileSize.intValue(),new File(path));
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://表示复制文件阶段的进度
                    dialogTitle.setText(mContext.getResources().getString(R.string.copy_file_dialog_title));
                    ProgressText.setText(msg.arg1 + "%");
                    progressBar.setProgress(msg.arg1);
                    // At 100 percent the handler clears the counters, notifies the media scanner,
                    // and starts sending the file, in that order.
                    if (msg.arg1 == 100) {
                        CurrentCopySize = 0L;
                        percent = 0;
                        newstPercent = 0;
                        Log.d("4541212444333", "handleMessage:  -----------------------   复制文件完毕  开始传送文件到 相机端");
                        notificationSystem();
                        sendFileMessage(CopyFilePath);

                    }
                    break;

                case 1://表示文件传输阶段的进度
                    dialogTitle.setText(mContext.getResources().getString(R.string.copy_send_version));
                    ProgressText.setText(msg.arg1 + "%");
                    progressBar.setProgress(msg.arg1);
                    // Once the transfer is done, resetCamera runs 3000 ms after the toast through
                    // the progress bar's view queue, on the main thread.
                    if (msg.arg1 == 100) {
                        dialog.dismiss();
                        Toast.makeText(mContext,mContext.getResources().getString(R.string.copy_finish),Toast.LENGTH_SHORT).show();
                        progressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SetDataUtils.getInstance().resetCamera(mContext);
                            }
                        },3000);
                    }
                    break;

                case 2: //显示进度条
                    showProgressbar(mContext);
                    break;
            }
        }
    };

    //显示传输过程中的进度条
    private void showProgressbar(Context context) {
        //设置提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = View.inflate(context, R.layout.copy_file_dialog, null);
        builder.setView(contentView);
        builder.setCancelable(false);
        builder.create();
        // show() builds and displays its own dialog, so the field holds the visible one. The views
        // are then looked up from contentView, which that dialog displays.
        dialog = builder.show();
        dialogTitle = contentView.findViewById(R.id.dialog_title);
        ProgressText = contentView.findViewById(R.id.copy_progress_text);
        progressBar = contentView.findViewById(R.id.dialog_progress);

    }

    private void notificationSystem(){
        File copiedFile = new File(CopyFilePath);
        Log.d("454121244444","notificationSystem:  --------复制到手机的路径是--------   "+copiedFile.getAbsolutePath());
        Uri copiedUri = Uri.fromFile(copiedFile);  //从文件里获取，然后刷新。
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copiedUri);
        mContext.sendBroadcast(scanIntent);
    }
}
