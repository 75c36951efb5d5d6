/*
 * Runs batch downloads in a background service and reports on them in two ways: through a progress
 * notification and through broadcasts. Callers use startDownloadTask, which packs a list of
 * SSFileInfoBean into an intent. onHandleIntent unpacks the list and hands it, with a callback, to
 * the shared SSDownloadUtil instance. Each callback event broadcasts an SSDownloadState under the
 * DOWNLOAD_TASK action and sets the static isDownloading flag. cancelDownloadTask and
 * isDownloading are static, so screens can stop or query downloads without holding the service.
 */
package com.ralrovo.ui.playback;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.callario.xtugo.R;
import com.ralrovo.bean.SSDownloadState;
import com.ralrovo.bean.SSFileInfoBean;
import com.ralrovo.util.SSDownloadUtil;
import com.ralrovo.util.SSFileUtil;
import com.ralrovo.util.SSHttpClientUtil;

import java.util.ArrayList;

public class DownloadIntentService extends IntentService {
    /**
     * Serves as the action of the start intent and also as the action of every state broadcast, so
     * a receiver filtering on it gets all download events.
     */
    public static final String DOWNLOAD_TASK = "com.ralrovo.ui.playback.action.DOWNLOAD_TASK";
    public static final String DOWNLOAD_STATE = "com.ralrovo.ui.playback.state";
    private static final String DOWNLOAD_PATH = "com.ralrovo.ui.playback.path";
    private final static String TAG = DownloadIntentService.class.getSimpleName();
    private static final int DOWNLOAD_NOTIFICATION_ID = 1741;
    /**
     * Set true by startDownload and updateProgress, and false by the finish and failure callbacks;
     * being static, it keeps the last reported state across service instances.
     */
    private static boolean isDownloading = false;
    private final String channelId;
    private NotificationManager notificationManager;

    public DownloadIntentService() {
        super("DownloadIntentService");
        channelId = "SSDownloadTask";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O, and the channel must be created before
        // startForeground posts a notification on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.ss_download), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // Promotes the service to foreground with an empty progress bar, under the same id that
        // later updates reuse, so each notify replaces this notification rather than adding
        // another.
        startForeground(DOWNLOAD_NOTIFICATION_ID, getNotification(getString(R.string.ss_download), 0));
    }

    /**
     * Builds the one notification layout used everywhere: progress is out of 100, and
     * setOnlyAlertOnce keeps repeated progress updates from alerting again.
     */
    private Notification getNotification(String content, int progress) {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.logo_icon_xtu)
                .setContentTitle(content)
                .setOnlyAlertOnce(true)
                .setProgress(100, progress, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        return builder.build();
    }

    /**
     * 关闭通知
     */
    private void cancelNotification() {
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
    }

    private void notifyNotification(Notification notification) {
        if (notificationManager == null) {
            return;
        }
        notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notification);
    }

    private void notifyNotification(String content, int progress) {
        if (notificationManager == null) {
            return;
        }
        Notification notification = getNotification(content, progress);
        notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notification);
    }

    /**
     * The list travels as a parcelable array extra, so SSFileInfoBean must be Parcelable, and
     * onHandleIntent receives a rebuilt list.
     */
    public static void startDownloadTask(Context context, ArrayList<SSFileInfoBean> list) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.setAction(DOWNLOAD_TASK);
        intent.putParcelableArrayListExtra(DOWNLOAD_PATH, list);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents that are null, carry another action or have no list are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (DOWNLOAD_TASK.equals(action)) {
                ArrayList<SSFileInfoBean> fileList = intent.getParcelableArrayListExtra(DOWNLOAD_PATH);
                if (fileList != null) {
                    handleDownload(fileList);
                }
            }
        }
    }

    public static boolean isDownloading() {
        return isDownloading;
    }

    /**
     * Calls the SSDownloadUtil singleton directly, so it needs no running service instance.
     */
    public static void cancelDownloadTask() {
        SSDownloadUtil.getInstance().cancelHTTPSyncMultipleDownload();
    }

    private void sendReceiverMessage(SSDownloadState state) {
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_TASK);
        intent.putExtra(DOWNLOAD_STATE, state);
        sendBroadcast(intent);
    }

    private void handleDownload(ArrayList<SSFileInfoBean> download) {
        SSDownloadUtil.getInstance().multipleSyncDownload(download, new SSHttpClientUtil.DownloadCallback() {

            @Override
            public void downloadFinish(String path) {
                sendReceiverMessage(new SSDownloadState("FINISH_DOWNLOAD", path, 0));
                isDownloading = false;
                Log.d(TAG, "downloadFinish: " + path);
            }

            @Override
            public void allTaskFinish() {
                // Removes the progress notification once the whole batch is done, then tells
                // listeners; the dialog activity closes itself on ALL_DOWNLOAD_FINISH.
                cancelNotification();
                sendReceiverMessage(new SSDownloadState("ALL_DOWNLOAD_FINISH"));
                isDownloading = false;
                Log.d(TAG, "allTaskFinish: ");
                // The Toast is posted to the main looper so that it is shown from the main thread,
                // whatever thread delivers this callback.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    Toast.makeText(DownloadIntentService.this, getString(R.string.ss_bg_download_done), Toast.LENGTH_SHORT).show();
                });

            }

            @Override
            public void downloadTaskFailure(String path, String errMsg) {
                sendReceiverMessage(new SSDownloadState("DOWNLOAD_FAILURE"));
                isDownloading = false;
                Log.d(TAG, "downloadTaskFailure: " + errMsg);
            }

            @Override
            public void updateProgress(String path, float rate) {
                String fileName = SSFileUtil.pathShortName(path);
                // rate is a float percentage: for 42.5 the title ends in ", 42.5%", while the bar
                // and the broadcast get the truncated 42.
                String s = String.format("%s:%s, %s", getString(R.string.ss_downloading), fileName, rate);
                notifyNotification(s + "%", (int) rate);
                Log.d(TAG, "updateProgress: " + String.format("path:%s, progress:%s", path, rate));
                // Only the short file name is sent; the dialog keeps it to know which partial file
                // to delete on cancel.
                sendReceiverMessage(new SSDownloadState("DOWNLOADING", fileName, (int) rate));
                isDownloading = true;
            }

            @Override
            public void notEnoughSpace() {

            }

            @Override
            public void startDownload(String path) {
                sendReceiverMessage(new SSDownloadState("START_DOWNLOAD"));
                Log.d(TAG, "startDownload: " + path);
                isDownloading = true;
            }
        });
    }

}
