package com.selnelor.dv.updateapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.selnelor.dv.setting.AboutClientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** About client shows the versions; its update check lists the server's files and one is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest extends CameraTest {
    @Test
    public void listsTheServerFilesAndDownloadsOne() throws Exception {
        camera = CameraHost.connect("newapp");
        File firmware = camera.firmwareDir().listFiles()[0];
        AboutClientActivity about = Robolectric.buildActivity(AboutClientActivity.class).setup().get();
        String appVersion = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // Only a prefix match is required: the shown text must begin the package's versionName.
        assertTrue(appVersion.startsWith(((TextView) about.findViewById(R.id.textClientVersion)).getText().toString()));
        about.findViewById(R.id.textCheckUpdate).performClick();
        Intent[] started = new Intent[1];
        assertTrue(CameraHost.idleUntil(() -> (started[0] = shadowOf(about).getNextStartedActivity()) != null, 10));
        // started[0] is reused below to build a second DownloadActivity from the same intent.
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, started[0]).setup().get();
        ListView files = download.findViewById(R.id.listViewPackage);
        // Robolectric creates no ListView rows until populateItems lays them out, so getChildAt
        // works only after it.
        shadowOf(files).populateItems();
        assertEquals(1, files.getCount());
        View row = files.getChildAt(0);
        assertEquals(firmware.getName(), ((TextView) row.findViewById(R.id.textFileName)).getText().toString());

        row.findViewById(R.id.btnDownloadFile).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the download's progress
        // download.downloadId is the request the tap filed; systemDownloads completes it before
        // the saved file is compared with the served one.
        File saved = systemDownloads(download, download.downloadId);
        assertEquals(new File(UpgradeManager.getUpgradePath(download), firmware.getName()).getCanonicalFile(), saved.getCanonicalFile());
        assertArrayEquals(Files.readAllBytes(firmware.toPath()), Files.readAllBytes(saved.toPath()));
        // (Robolectric's download cursor answers getInt only for the status, so the dialog's byte counts stay 0 here)
        DownloadActivity again = Robolectric.buildActivity(DownloadActivity.class, started[0]).setup().get();
        ListView listedAgain = again.findViewById(R.id.listViewPackage);
        shadowOf(listedAgain).populateItems();
        Button downloaded = listedAgain.getChildAt(0).findViewById(R.id.btnDownloadFile);
        // The second activity finds the file already in the upgrade folder, so its button reads
        // downloaded and is disabled.
        assertEquals(again.getString(R.string.downloaded), downloaded.getText().toString());
        assertFalse(downloaded.isEnabled());
        // a row view handed back for a file that is not downloaded offers the download again
        assertTrue(new File(UpgradeManager.getUpgradePath(again), firmware.getName()).delete());
        // Handing the old row back as convertView checks that the adapter resets the button's
        // label once the file is gone.
        View reused = listedAgain.getAdapter().getView(0, listedAgain.getChildAt(0), listedAgain);
        assertEquals(again.getString(R.string.download_file_button), ((Button) reused.findViewById(R.id.btnDownloadFile)).getText().toString());

        camera.stop(); // no server: the check says so
        camera = null;
        about.findViewById(R.id.textCheckUpdate).performClick();
        // After the stop the same check must toast this network failure text; idleUntil waits up
        // to 10 for it.
        String fail = about.getString(R.string.get_server_info_fail_check_network);
        assertTrue(CameraHost.idleUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 10));
    }

    /** What the system's download service does with the request: fetches its URL into its destination. */
    private static File systemDownloads(Context context, long id) throws Exception {
        // Robolectric's DownloadManager only records requests, so this copies the request's URL to
        // its destination itself, then sets both sizes to the file length and the status to
        // successful; exactly one request must have been filed.
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(1, shadow.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        File target = new File(request.getDestination().getPath());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setTotalSize(target.length());
        request.setBytesSoFar(target.length());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return target;
    }
}
