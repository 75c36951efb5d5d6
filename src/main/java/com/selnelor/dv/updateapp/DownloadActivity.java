/*
 * Shows the file names listed in the server info string passed by the caller and lets the user
 * download each one through the system download manager. A row click starts a download, stores its
 * id in downloadId and opens a progress dialog. The handler then polls progress every 250 ms while
 * the dialog shows, installs the file once done matches total, and rebinds the list so the button
 * states are recomputed. The adapter, the dialog and downloadId are shared by the row click, the
 * dialog's cancel button and the handler.
 */
package com.selnelor.dv.updateapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.callario.xtugo.R;

import java.util.List;

public class DownloadActivity extends Activity {
    private static final String TAG = "DownloadActivity";

    /**
     * Message codes for the handler: a repeating progress poll, the end of a download, and a
     * delayed list rebind after a cancel.
     */
    private static final int MSG_QUERY_PROGRESS = 2001;
    private static final int MSG_DOWNLOAD_SUCCESS = 2002;
    private static final int MSG_REFRESH_UI = 2003;

    String serverInfo;
    private ListView listViewPackage;
    List<String> serverFileList;
    private ProgressDialog progressDialog;
    ServerFileAdapter adapter;
    /**
     * Id of the running download, or -1 when there is none; a row click sets it, and success or
     * cancel resets it.
     */
    long downloadId = -1;

    /**
     * Created together with the activity, so its messages are handled on the main thread and may
     * touch the dialog and the list directly.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUERY_PROGRESS:
                    // Polling stops once the dialog is dismissed. Otherwise the next poll is
                    // queued before this one is processed, so the loop keeps going until success
                    // removes it.
                    if (!progressDialog.isShowing())
                        return;
                    handler.sendEmptyMessageDelayed(MSG_QUERY_PROGRESS, 250);
                    int[] data = UpgradeManager.getDownloadProgress(DownloadActivity.this, downloadId);
                    // data[0] is used as the amount done and data[1] as the total. For example,
                    // 300 of 1000 sets max 1000 and progress 300, and equal positive values mean
                    // the download has finished.
                    if (data[0] > 0 && data[1] > 0) {
                        if (data[0] < data[1]) {
                            progressDialog.setMax(data[1]);
                            progressDialog.setProgress(data[0]);
                        } else if (data[0] == data[1]) {
                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            Uri uri = dm.getUriForDownloadedFile(downloadId);
                            if (uri != null)
                                UpgradeManager.installAPK(DownloadActivity.this, uri);
                            // Success is sent even when no URI comes back, so the dialog closes
                            // and polling ends either way.
                            handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
                        }
                    } else {
                        // Zero or unknown sizes, as right after a download starts, show an empty
                        // bar out of 100.
                        progressDialog.setMax(100);
                        progressDialog.setProgress(0);
                    }
                    break;
                case MSG_DOWNLOAD_SUCCESS:
                    // Drops the poll that the final poll queued before it finished.
                    handler.removeMessages(MSG_QUERY_PROGRESS);
                    progressDialog.dismiss();
                    // Rebinding recomputes each row's button text and enabled state, including the
                    // button the click disabled.
                    adapter.notifyDataSetChanged();
                    downloadId = -1;
                    break;
                case MSG_REFRESH_UI:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_packages);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // The caller must pass a "ServerInfo" string extra; the file list parsed from it backs the
        // adapter for the whole life of the activity.
        serverInfo = getIntent().getExtras().getString("ServerInfo");
        serverFileList = UpgradeManager.parseServerFileList(serverInfo);
        listViewPackage = (ListView) this.findViewById(R.id.listViewPackage);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.action_download));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back presses and outside touches do not close it, so the user can leave a running
        // download only through the cancel button.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpgradeManager.cancelDownload(DownloadActivity.this, downloadId);
                        progressDialog.dismiss();
                        handler.removeMessages(MSG_QUERY_PROGRESS);
                        // The delayed rebind restores the normal state of the row button that the
                        // click disabled.
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_UI, 1000);
                        downloadId = -1;
                    }
                });

    }

    @Override
    protected void onStart() {
        // A fresh adapter is built on each start, over the same list parsed in onCreate.
        adapter = new ServerFileAdapter(this);
        adapter.setDataSource(serverFileList);
        listViewPackage.setAdapter(adapter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    class ServerFileAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;
        private List<String> fileList;

        public ServerFileAdapter(Context c) {
            mContext = c;
            inflater = LayoutInflater.from(c);
        }

        /**
         * Keeps the given list reference and does not copy it.
         */
        public void setDataSource(List<String> list) {
            fileList = list;
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * One listener serves every row; the file name comes from the button tag that getView
         * sets.
         */
        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = (String) v.getTag();
                downloadId = UpgradeManager.download(mContext, filename);

                // Disabling the pressed button blocks a second download of the same file until the
                // list is rebound.
                v.setEnabled(false);

                // The poll is handled only after this click returns, and by then show() below has
                // made the dialog visible, so the loop does not stop at once.
                handler.sendEmptyMessage(MSG_QUERY_PROGRESS);

                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.show();
            }
        };

        class ViewHolder {
            TextView textFileName;
            Button btnDownloadFile;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are recycled: the holder caches the views, and every field below is reset on
            // each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.server_file_item, null);
                holder = new ViewHolder();
                holder.textFileName = (TextView) convertView.findViewById(R.id.textFileName);
                holder.btnDownloadFile = (Button) convertView.findViewById(R.id.btnDownloadFile);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String info = (String) getItem(position);
            holder.textFileName.setText(info);
            holder.btnDownloadFile.setText(R.string.download_file_button);
            holder.btnDownloadFile.setEnabled(true);

            // APK names get a disabled "already latest" button when serverHaveLatestAPK reports
            // false. .sw names are disabled as downloaded when UpgradeManager.exists reports them.
            // Any other name keeps an enabled download button.
            if (info.endsWith(".apk")) {
                if (!UpgradeManager.serverHaveLatestAPK(mContext, info)) {
                    holder.btnDownloadFile.setText(R.string.already_latest);
                    holder.btnDownloadFile.setEnabled(false);
                }
            } else if (info.endsWith(".sw")
                    && UpgradeManager.exists(mContext, info)) {
                holder.btnDownloadFile.setText(R.string.downloaded);
                holder.btnDownloadFile.setEnabled(false);
            }
            holder.btnDownloadFile.setTag(info);
            holder.btnDownloadFile.setOnClickListener(clickListener);

            return convertView;
        }
    }
}
