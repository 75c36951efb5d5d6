/*
 * Lists the firmware files on the phone that match the connected device and uploads a chosen one
 * to the device's address. Each row's button shows a progress dialog and runs uploadFirmware on a
 * new thread. The UpgradeManager reports back through uploadListener, which turns each callback
 * into a handler message, so the dialog, toasts and navigation run on the main thread. Success
 * returns the user to DeviceManageActivity, and failure shows a toast. The dialog's cancel button
 * asks the same manager to stop the upload.
 */
package com.selnelor.dv.updateapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.devicemanage.DeviceManageActivity;

public class UpgradeFirmwareActivity extends Activity {
    private static final String TAG = "UpgradeFirmwareActivity";

    /**
     * Message codes that uploadListener posts to the handler. For the progress code, arg1 carries
     * the total and arg2 the progress.
     */
    private static final int MSG_UPLOAD_PROGRESS = 10001;
    private static final int MSG_UPLOAD_SUCCESS = 10002;
    private static final int MSG_UPLOAD_FAILED = 10003;
    private static final int MSG_UPLOAD_CANCELED = 10004;

    private ListView listViewPackage;
    private UpgradeManager upgradeManager;
    private ProgressDialog progressDialog;

    /**
     * File names of the matching firmware, fetched again on every onStart.
     */
    String[] packages;
    /**
     * Created together with the activity, so its messages run on the main thread whichever thread
     * calls the listener.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_PROGRESS:
                    // Max and progress are set from each message; for example, total 2048 and
                    // progress 512 shows a quarter-full bar.
                    progressDialog.setMax(msg.arg1);
                    progressDialog.setProgress(msg.arg2);
                    break;
                case MSG_UPLOAD_SUCCESS:
                    progressDialog.dismiss();
                    ToastManager.displayToast(UpgradeFirmwareActivity.this, R.string.upload_success);
                    Intent it = new Intent(UpgradeFirmwareActivity.this, DeviceManageActivity.class);
                    // CLEAR_TOP finishes the activities above an existing DeviceManageActivity in
                    // the task, this one included, instead of stacking a new copy on top.
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    UpgradeFirmwareActivity.this.startActivity(it);
                    break;
                case MSG_UPLOAD_FAILED:
                    progressDialog.dismiss();
                    ToastManager.displayToast(UpgradeFirmwareActivity.this, R.string.upload_failed);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only posts messages and leaves all UI work to the handler, so it can be called from any
     * thread.
     */
    private final UpgradeManager.UploadListener uploadListener = new UpgradeManager.UploadListener() {
        @Override
        public void onUploading(int total, int progress) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPLOAD_PROGRESS;
            msg.arg1 = total;
            msg.arg2 = progress;
            handler.sendMessage(msg);
        }

        @Override
        public void onUploadSuccess() {
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPLOAD_SUCCESS;
            handler.sendMessage(msg);
        }

        @Override
        public void onUploadFailed() {
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPLOAD_FAILED;
            handler.sendMessage(msg);
        }

        @Override
        public void onUploadCanceled() {
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPLOAD_CANCELED;
            handler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_firmware);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // One manager per activity: the row buttons start uploads on it and the cancel button
        // stops them, so both act on the same upload.
        upgradeManager = new UpgradeManager();
        upgradeManager.setUploadListener(uploadListener);
        listViewPackage = (ListView) this.findViewById(R.id.listViewPackage);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.upload_title));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back presses and outside touches are ignored, which leaves the cancel button as the
        // user's way to stop an upload.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upgradeManager.stopUpload();
                    }
                });
    }

    @Override
    protected void onStart() {
        // Fetched again on each start, so the list follows the current files and the device
        // attributes held in G.dv.
        packages = UpgradeManager.getMatchedFirmware(this, G.dv.deviceAttr);
        LocalFirmwareAdapter adapter = new LocalFirmwareAdapter(this);
        adapter.setDataSource(packages);
        listViewPackage.setAdapter(adapter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    class LocalFirmwareAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context mContext;
        private String[] packages;

        public LocalFirmwareAdapter(Context c) {
            mContext = c;
            inflater = LayoutInflater.from(c);
        }

        public void setDataSource(String[] ps) {
            packages = ps;
        }

        @Override
        public int getCount() {
            return packages.length;
        }

        @Override
        public Object getItem(int position) {
            return packages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView textFirmwareName;
            Button btnUpgradeFirmware;
        }

        /**
         * The click listener is replaced on every bind, so a recycled row uses its current
         * position rather than an old one.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.local_firmware_item, null);
                holder = new ViewHolder();
                holder.textFirmwareName = (TextView) convertView.findViewById(R.id.textFirmwareName);
                holder.btnUpgradeFirmware = (Button) convertView.findViewById(R.id.btnUpgradeFirmware);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String info = (String) getItem(position);

            holder.textFirmwareName.setText(info);
            holder.btnUpgradeFirmware.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file name is read at click time and joined to the upgrade folder path
                    // with no separator added, so the path must end with its own separator.
                    String fileName = (String) getItem(position);
                    final String pathname = UpgradeManager.getUpgradePath(mContext) + fileName;

                    // The dialog is shown before the thread starts, so the first progress messages
                    // update a visible dialog.
                    progressDialog.show();
                    // The upload runs off the main thread so the UI keeps responding; its results
                    // come back through uploadListener.
                    new Thread() {
                        @Override
                        public void run() {
                            upgradeManager.uploadFirmware(G.dv.ip, pathname);
                        }
                    }.start();
                }
            });

            return convertView;
        }
    }
}
