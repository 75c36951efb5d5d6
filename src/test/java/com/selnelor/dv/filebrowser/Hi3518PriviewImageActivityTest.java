/*
 * Runs two end-to-end scenarios of the Hi3518 file browser. A camera is connected before each test
 * and stopped after it. Both tests reach the browser through Browse.liveView and Browse.browser.
 * They then act through grid taps, the top-right menu and the dialog screens the browser starts,
 * and each dialog's result is handed back with Browse.reply before the next step. Checks read the
 * camera's card folder for deleted files and compare each download byte for byte with the card's
 * original in G.localUpdateDataPath.
 */
package com.selnelor.dv.filebrowser;

import static com.selnelor.dv.filebrowser.Browse.cellFile;
import static com.selnelor.dv.filebrowser.Browse.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.dlg.ConfirmForActivity;
import com.selnelor.dv.dlg.DownloadExceptionActivity;
import com.selnelor.dv.dlg.FileInfoActivity;
import com.selnelor.dv.dlg.PopupWinforPreviewActivity;
import com.selnelor.dv.dlg.DlgForDeleteProcessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.camera.CameraStandIn;

/** The camera's file browser of the Hi3518EV300, opened from the live view. */
@RunWith(RobolectricTestRunner.class)
public class Hi3518PriviewImageActivityTest {
    /**
     * Created in startCamera and stopped in stopCamera, so each test uses its own connected
     * camera.
     */
    private CameraStandIn camera;
    /**
     * The camera's DCIM/100MEDIA folder, where the tests count, find and compare the files the
     * camera holds.
     */
    private File card;

    @Before
    public void startCamera() throws Exception {
        camera = CameraHost.connect("hi3518ev300");
        card = new File(camera.mediaDir(), "DCIM/100MEDIA");
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void listsVideosAndPhotosWithThumbnailsRefreshesAndDeletes() throws Exception {
        Hi3518PriviewImageActivity browser = Browse.browser(Browse.liveView());
        assertEquals(browser.getString(R.string.camera_gallery), ((TextView) browser.findViewById(R.id.ibtvTitle)).getText().toString());
        String video = cellFile(browser, 0);
        // The browser opens on the video segment, and the first cell's file is the .LRV copy; the
        // assertion message shows the actual path.
        assertTrue(video, video.endsWith(".LRV"));
        // getCount reads the adapter, so this checks that the list itself holds one entry, not
        // only that one cell is laid out.
        assertEquals(1, grid(browser).getCount());
        // the video's thumbnail came over from the camera and the cell shows its length
        HiImageView thumb = (HiImageView) grid(browser).getChildAt(0).findViewById(3);
        // The cell's child views are found by fixed numeric ids rather than resource ids. The
        // image can arrive after the cell is drawn, so the test waits up to 10 s for a drawable.
        assertTrue(CameraHost.idleUntil(() -> thumb.getDrawable() != null, 10));
        assertEquals("00:03", ((TextView) grid(browser).getChildAt(0).findViewById(1)).getText().toString());

        Browse.tapSegment(browser, 1);
        // The segment switch reloads the grid later. The wait requires both one cell and a .JPG in
        // it, because a leftover video cell would also count as one.
        assertTrue(CameraHost.idleUntil(() -> grid(browser).getChildCount() == 1 && cellFile(browser, 0).endsWith(".JPG"), 5));

        // a photo taken on the camera shows after pulling the list down
        assertEquals(null, camera.state().photo("single", true));
        // The refresh only proves something once the card holds the second photo, so the test
        // first waits for two .JPG files there.
        assertTrue(CameraHost.idleUntil(() -> card.list((d, n) -> n.endsWith(".JPG")).length == 2, 10));
        Browse.pullToRefresh(browser);
        // The new photo shows only after the pull-to-refresh reload grows the grid to two cells.
        assertTrue(CameraHost.idleUntil(() -> grid(browser).getChildCount() == 2, 10));

        // menu, delete, pick the new photo, confirm: it is gone from the camera and from the list
        String doomed = cellFile(browser, 1);
        Browse.menu(browser, R.id.ibdelete);
        Browse.tapCell(browser, 1);
        browser.findViewById(R.id.ibConfirm).performClick();
        // Deletion passes through two result dialogs in order. The confirmation's OK result must
        // reach the browser before it starts the progress dialog, and the progress dialog's finish
        // completes the delete.
        ConfirmForActivity confirm = Browse.dialog(browser, ConfirmForActivity.class);
        confirm.findViewById(R.id.btnDialogOK).performClick();
        Browse.reply(browser, confirm);
        DlgForDeleteProcessActivity deleting = Browse.dialog(browser, DlgForDeleteProcessActivity.class);
        Browse.reply(browser, deleting);
        // The last path segment is the file's name on the card, e.g. a/b/P2.JPG gives P2.JPG.
        String name = doomed.substring(doomed.lastIndexOf('/') + 1);
        assertFalse(new File(card, name).exists());
        assertTrue(CameraHost.idleUntil(() -> grid(browser).getChildCount() == 1, 10));

        // a long press offers the file's menu; its info shows the camera's name, size and time of the photo
        String photo = cellFile(browser, 0);
        // Holds the cell for one second, so it counts as a long press rather than a tap.
        Browse.longPressCell(browser, 0);
        PopupWinforPreviewActivity popup = Browse.dialog(browser, PopupWinforPreviewActivity.class);
        popup.findViewById(R.id.popup_file_info).performClick();
        // The popup's result must be handed back before the browser starts the file info screen.
        // That screen is a plain start, not a start for a result.
        Browse.reply(browser, popup);
        FileInfoActivity info = Robolectric.buildActivity(FileInfoActivity.class, Browse.next(browser, false)).setup().get();
        File onCard = new File(card, photo.substring(photo.lastIndexOf('/') + 1));
        assertEquals(info.getString(R.string.filename, onCard.getName()), text(info, R.id.ibfilename));
        // The size is the card file's length divided by 1024 as a float. For example, a 2048-byte
        // file passes 2.0 through the filesize pattern, followed by " KB".
        assertEquals(String.format(info.getString(R.string.filesize), onCard.length() / 1024f) + " KB", text(info, R.id.ibfilesize));
        // The time depends on the file, so only its year/month/day hour:minute:second shape is
        // checked, anywhere in the text.
        assertTrue(text(info, R.id.ibmodifyTime), text(info, R.id.ibmodifyTime).matches(".*\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsTheChosenSizeAndOffersRenameForAFileAlreadyThere() throws Exception {
        Hi3518PriviewImageActivity browser = Browse.browser(Browse.liveView());
        String lrv = cellFile(browser, 0);
        // Strips the folder and the four-character extension, e.g. a/VID1.LRV gives VID1, so that
        // the card's .MP4 and .LRV siblings can be named.
        String base = lrv.substring(lrv.lastIndexOf('/') + 1, lrv.length() - 4);
        File phone = G.localUpdateDataPath;
        // the big size is the camera's .MP4
        download(browser, R.id.high_layout);
        // Each download runs behind a progress dialog. Handing its result back ends the step
        // before the file is compared.
        Browse.reply(browser, Browse.dialog(browser, DlgForDeleteProcessActivity.class));
        assertSameBytes(new File(card, base + ".MP4"), new File(phone, base + ".MP4"));
        // the small size is its .LRV, saved as <name>s.MP4
        download(browser, R.id.small_layout);
        Browse.reply(browser, Browse.dialog(browser, DlgForDeleteProcessActivity.class));
        // The small size saves the .LRV bytes under the base name with an s added before .MP4.
        assertSameBytes(new File(card, base + ".LRV"), new File(phone, base + "s.MP4"));
        // the big one again: the phone has it, so reload / rename / skip is offered; rename keeps both
        download(browser, R.id.high_layout);
        // The phone already holds the .MP4, so the browser starts the exists dialog instead of
        // downloading. Its text is filled in with a count of 1.
        DownloadExceptionActivity exists = Browse.dialog(browser, DownloadExceptionActivity.class);
        assertEquals(exists.getString(R.string.exception_content, 1), ((TextView) exists.findViewById(R.id.ibContent)).getText().toString());
        exists.findViewById(R.id.ibrename).performClick();
        exists.findViewById(R.id.ibConfirm).performClick();
        Browse.reply(browser, exists);
        Browse.reply(browser, Browse.dialog(browser, DlgForDeleteProcessActivity.class));
        // Rename saves the second copy with a 1_ prefix and leaves the first download in place.
        assertSameBytes(new File(card, base + ".MP4"), new File(phone, "1_" + base + ".MP4"));
    }

    /** Menu, download, the first cell, confirm, then the size in the size dialog. */
    private static void download(Hi3518PriviewImageActivity browser, int size) throws Exception {
        // Order matters: the menu puts the grid into selection, the tap picks the first cell, and
        // confirm opens the size dialog read below as the latest AlertDialog.
        Browse.menu(browser, R.id.ibdownload);
        Browse.tapCell(browser, 0);
        browser.findViewById(R.id.ibConfirm).performClick();
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sizes.isShowing());
        sizes.findViewById(size).performClick();
        sizes.findViewById(R.id.tv_sure).performClick();
    }

    private static void assertSameBytes(File expected, File actual) throws Exception {
        // The exists check first gives a clearer message than a failed read would.
        assertTrue(actual + " missing", actual.exists());
        assertTrue(Arrays.equals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath())));
    }
}
