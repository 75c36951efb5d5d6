package com.selnelor.UpdateManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.callario.xtugo.R;
import com.selnelor.UpdateManager.model.UpgradeModel;
import com.selnelor.dv.updateapp.UpgradeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asks the firmware server (CameraParmeras.FIRMWARE_HOST, read through UpgradeManager's index
 * info.json) whether a newer firmware exists for a camera model and version. A firmware file is
 * listed as "[upgrade_]<model>_<version>.<ext>", e.g. "upgrade_x1_1.0.5.bin", or under the camera's
 * full name "<model>-<chip>-..._<version>.<ext>", e.g. "himc-YUTU-Hi3516DV300-..._V1.0.4.20220601.sw"; the model is
 * compared without case, versions number by number between the dots. The newest newer file is
 * downloaded into the upgrade folder and handed to UpgradeInterface.toUpdateTheCamera on the main
 * thread; otherwise a toast says why (no camera yet, server unreachable, up to date, download
 * failed).
 */
public class UpgradePresenter {
    private static final String TAG = "UpgradePresenter";
    private static final String SERVER_BASE_URL = "http://" + com.selnelor.dv.ui.config.CameraParmeras.FIRMWARE_HOST + ":8041/firmware/";
    private static final String FILE_PREFIX = "upgrade_";

    private final Context mContext;
    private final UpgradeInterface mUpgradeInterface;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    private boolean isChecking;

    public UpgradePresenter(Context context, UpgradeInterface upgradeInterface) {
        mContext = context;
        mUpgradeInterface = upgradeInterface;
    }

    /**
     * modelName is the camera name before its first '-', softVersion the camera's softversion, as
     * saved in "modelNameAndSoftVersion" when a camera connects. Call on the main thread; a check
     * already running makes this a no-op.
     */
    public void gotoUpdateTheCamera(String modelName, String softVersion) {
        if (TextUtils.isEmpty(modelName) || TextUtils.isEmpty(softVersion)) {
            Toast.makeText(mContext, R.string.upgrade_no_camera_info, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isChecking) {
            return;
        }
        isChecking = true;
        showProgress();
        new Thread(() -> {
            UpgradeModel model = null;
            int messageId;
            String content = UpgradeManager.getServerInfo();
            if (content == null) {
                messageId = R.string.upgrade_server_error;
            } else {
                String name = findNewerFirmware(UpgradeManager.parseServerFileList(content), modelName, softVersion);
                if (name == null) {
                    messageId = R.string.upgrade_already_newest;
                } else {
                    messageId = R.string.upgrade_download_failed;
                    try {
                        File file = download(name);
                        model = new UpgradeModel(file.getAbsolutePath(), name);
                    } catch (IOException e) {
                        Log.e(TAG, "download " + name + " failed", e);
                    }
                }
            }
            final UpgradeModel result = model;
            final int failMessageId = messageId;
            mainHandler.post(() -> {
                isChecking = false;
                dismissProgress();
                if (result != null) {
                    mUpgradeInterface.toUpdateTheCamera(result);
                } else {
                    Toast.makeText(mContext, failMessageId, Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    /**
     * The newest listed firmware for this model whose version is above softVersion, or null.
     */
    static String findNewerFirmware(List<String> files, String modelName, String softVersion) {
        String model = modelName.toLowerCase(Locale.US);
        String best = null;
        String bestVersion = softVersion;
        for (String file : files) {
            String name = file.startsWith(FILE_PREFIX) ? file.substring(FILE_PREFIX.length()) : file;
            String lower = name.toLowerCase(Locale.US);
            // "<model>_<version>" or the camera's full name "<model>-<chip>-..._<version>"
            if (!(lower.startsWith(model + "_") || lower.startsWith(model + "-")) || name.indexOf('_', model.length()) < 0
                    || file.contains("/") || file.contains("\\")) {
                continue;
            }
            String version = name.substring(name.lastIndexOf('_') + 1);
            int dot = version.lastIndexOf('.');
            if (dot > 0 && !version.substring(dot + 1).matches(".*\\d.*")) {
                // Drops the file extension, e.g. "1.0.5.bin" gives "1.0.5".
                version = version.substring(0, dot);
            }
            if (compareVersion(version, bestVersion) > 0) {
                best = file;
                bestVersion = version;
            }
        }
        return best;
    }

    /**
     * Compares dotted versions number by number; letters are ignored ("V1.2" reads as 1.2), a
     * missing part counts as 0. Returns >0 when a is newer than b.
     */
    static int compareVersion(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            long x = i < as.length ? number(as[i]) : 0;
            long y = i < bs.length ? number(bs[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return 0;
        }
        if (digits.length() > 18) {
            digits = digits.substring(0, 18);
        }
        return Long.parseLong(digits);
    }

    /**
     * Downloads SERVER_BASE_URL + name into the upgrade folder (through a ".part" file, renamed
     * when complete) and returns the file.
     */
    private File download(String name) throws IOException {
        File target = new File(UpgradeManager.getUpgradePath(mContext), name);
        File part = new File(target.getPath() + ".part");
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(SERVER_BASE_URL + name).get().build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + name);
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        }
        if (target.exists()) {
            target.delete();
        }
        if (!part.renameTo(target)) {
            throw new IOException("cannot rename " + part);
        }
        return target;
    }

    private void showProgress() {
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.upgrade_checking));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
