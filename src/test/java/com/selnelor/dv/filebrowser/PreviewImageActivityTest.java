/*
 * Opens the two other file browsers directly by intent, after Browse.liveView has connected a
 * camera of type newapp. PriviewImageActvity, given the DV browser type, lists the camera's videos
 * and photos. PreviewImageActivity, started without extras, lists the phone's downloads in
 * G.localUpdateDataPath. The second test copies one of the card's .MP4 files into that folder,
 * selects it through the share menu, and checks the chooser intent that results.
 */
package com.selnelor.dv.filebrowser;

import static com.selnelor.dv.filebrowser.Browse.cellFile;
import static com.selnelor.dv.filebrowser.Browse.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The two other browsers, opened by intent: the camera's files, and the phone's downloads shared. */
@RunWith(RobolectricTestRunner.class)
public class PreviewImageActivityTest extends CameraTest {
    @Test
    public void listsTheCamerasVideosAndPhotos() throws Exception {
        // Assigns the camera field inherited from CameraTest. liveView runs only for the
        // connection; the screen it returns is not used.
        camera = CameraHost.connect("newapp");
        Browse.liveView();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriviewImageActvity.class)
                .putExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_DV);
        PriviewImageActvity browser = Robolectric.buildActivity(PriviewImageActvity.class, intent).setup().get();
        // The card's single video means exactly one cell once the list has loaded.
        assertTrue(CameraHost.idleUntil(() -> grid(browser).getChildCount() == 1, 10));
        assertTrue(cellFile(browser, 0).endsWith(".LRV"));
        Browse.tapSegment(browser, 1);
        assertTrue(CameraHost.idleUntil(() -> grid(browser).getChildCount() == 1 && cellFile(browser, 0).endsWith(".JPG"), 5));
    }

    @Test
    public void sharesAVideoDownloadedToThePhone() throws Exception {
        camera = CameraHost.connect("newapp");
        Browse.liveView();
        File card = new File(camera.mediaDir(), "DCIM/100MEDIA");
        // Takes the first .MP4 in the card listing. File.listFiles gives no defined order, so any
        // video there may be picked.
        File video = card.listFiles((d, n) -> n.endsWith(".MP4"))[0];
        File download = new File(G.localUpdateDataPath, video.getName());
        Files.copy(video.toPath(), download.toPath());
        // opened without extras it browses the phone's downloads
        PreviewImageActivity browser = Robolectric.buildActivity(PreviewImageActivity.class).setup().get();
        int[] cell = {-1};
        // position returns -1 until the copied file's cell is laid out. The array carries the
        // found index out of the lambda to the tap below.
        assertTrue(CameraHost.idleUntil(() -> (cell[0] = position(browser, download.getAbsolutePath())) >= 0, 10));
        Browse.menu(browser, R.id.ibshare);
        Browse.tapCell(browser, cell[0]);
        browser.findViewById(R.id.ibConfirm).performClick();
        // Share starts a chooser, not the send intent itself. The ACTION_SEND it wraps carries the
        // video MIME type and a file Uri for the copied download.
        Intent chooser = Browse.next(browser, false);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(download), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The grid cell showing this file (the phone's download folder may hold files of earlier runs), or -1. */
    private static int position(PreviewImageActivity browser, String file) {
        // Only laid-out children are searched, so a file outside the visible cells gives -1.
        for (int i = 0; i < grid(browser).getChildCount(); i++) {
            if (file.equals(cellFile(browser, i))) {
                return i;
            }
        }
        return -1;
    }
}
