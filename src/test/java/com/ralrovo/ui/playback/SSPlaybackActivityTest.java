/*
 * Drives the camera gallery end to end on cameras from CameraHost.connect. openGallery lets the
 * home find the camera until its stored info carries the expected chip name, then builds
 * SSPlaybackActivity from the intent the app itself starts. Helpers reach each page's grid by
 * fragment tag and run the long-press menu. Each test then polls with CameraHost.idleUntil for
 * files in the camera's media directory, files under FileUtils.getMediaPath, cached thumbnails and
 * MediaStore rows. @Before gives the phone a mounted card with free space, and @After hands the
 * camera to SSScreens.leaveCamera.
 */
package com.ralrovo.ui.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.ralrovo.ui.playback.play.SSPhotoRemotePlayActivity;
import com.ralrovo.ui.playback.play.SSVideoRemotePlayActivity;
import com.ralrovo.ui.preview.SSScreens;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.widget.TabLayout.SegmentTabLayout;
import com.selnelor.dv.refesh.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;

import standin.camera.CameraStandIn;

/** The camera gallery (SSPlaybackActivity and what it opens) on the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SSPlaybackActivityTest {
    /**
     * Set by openGallery; the tests use it to read the camera's media directory and state.
     */
    private CameraStandIn camera;
    /**
     * The home that found the camera; the gallery is started from it.
     */
    private HomeNewActivity home;

    @Before
    public void phoneStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100,000 blocks with 50,000 free and available, so downloads have room; the no-space test
        // later registers 0 free blocks on the same path.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
    }

    @After
    public void stopCamera() throws Exception {
        SSScreens.leaveCamera(camera); // the home forgets the camera, so the next home probes afresh (H75N: the Amba fallback)
    }

    /** The home finds the camera (and stores its info); the gallery opens as the preview's gallery button opens it. */
    private SSPlaybackActivity openGallery(String type, String chip) throws Exception {
        // The camera is connected and the address obtained before the home is built, so the first
        // Wi-Fi announcement can find it.
        camera = CameraHost.connect(type);
        CameraHost.obtainAddress("127.0.0.2"); // the phone's own address on the camera's Wi-Fi
        home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        CameraHost.announceWifi();
        // Polls up to 15 seconds for the stored camera info, checking for null first because
        // nothing is stored until the home has found the camera; chip doubles as the failure
        // message.
        assertTrue(chip, CameraHost.idleUntil(() -> CameraInforLocalDataUtils.getInstance().getCameraInfors() != null
                && chip.equals(CameraInforLocalDataUtils.getInstance().getCameraInfors().getType()), 15));
        // Started from the home with no second argument, then built from the very intent the app
        // started, so its extras are the app's own.
        SSPlaybackActivity.startSSPlaybackActivity(home, null);
        return Robolectric.buildActivity(SSPlaybackActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView grid(SSPlaybackActivity gallery, int page) {
        // Pages are looked up by tag "f" plus their index (0 for videos, 2 for photos here);
        // getView exists only once the page has been created, which is why the photo step waits
        // for "f2" first.
        return gallery.getSupportFragmentManager().findFragmentByTag("f" + page).getView().findViewById(R.id.ss_remote_recycle);
    }

    /** Long-press on a cell and pick the n-th entry (0 delete, 1 download, 2 file info). */
    private static Dialog operate(View cell, int entry) throws Exception {
        cell.performLongClick();
        // The long-press menu is the newest dialog; its list fills in after the click, so the next
        // line waits up to 3 seconds for all three entries.
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView items = list.findViewById(R.id.ss_dialog_list_recycle);
        CameraHost.idleUntil(() -> items.getChildCount() == 3, 3);
        items.getChildAt(entry).performClick();
        CameraHost.idleUntil(() -> ShadowDialog.getLatestDialog() != list, 3); // file info asks the camera first
        // If no new dialog shows within 3 seconds, this is still the menu itself; callers that
        // only need the click's effect ignore it.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void browsesPlaysDownloadsAndDeletesCameraFiles() throws Exception {
        SSPlaybackActivity gallery = openGallery("ssc8826", "SSC8826");
        camera.state().photo("single", true);
        SegmentTabLayout tabs = gallery.findViewById(R.id.ss_playback_tab);
        assertTrue(CameraHost.idleUntil(() -> tabs.getChildCount() == 3, 10)); // getdirname: Normal,Emr,Photo
        // Tab 1 is the Emr directory, labelled with the app's emergency-video string.
        assertEquals(gallery.getString(R.string.emergency_video), ((TextView) tabs.getChildAt(1)).getText().toString());
        RecyclerView videos = grid(gallery, 0);
        assertTrue(CameraHost.idleUntil(() -> videos.getChildCount() == 1, 10));
        // The video's name is read from the camera's Normal directory; its thumbnail is then
        // expected in the gallery's external cache under the same name with .THM.
        String video = new File(camera.mediaDir(), "Normal").list((d, n) -> n.endsWith("-001.MP4"))[0];
        assertTrue(CameraHost.idleUntil(() -> new File(gallery.getExternalCacheDir(), video.replace(".MP4", ".THM")).length() > 0, 5));

        videos.getChildAt(0).performClick();
        // The tap starts the video player as a new activity; the intent is taken off the gallery
        // and built by hand.
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SSVideoRemotePlayActivity.class.getName(), play.getComponent().getClassName());
        Robolectric.buildActivity(SSVideoRemotePlayActivity.class, play).setup();
        assertTrue(CameraHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 3)); // the player reported prepared

        // Entry 1 is download, which for a video first asks for quality; OK is pressed with the
        // default choice.
        operate(videos.getChildAt(0), 1).findViewById(R.id.ss_dialog_video_quality_group_ok).performClick(); // HD
        File local = new File(FileUtils.getMediaPath(), video);
        long size = new File(camera.mediaDir(), "Normal/" + video).length();
        // The download counts as done once the local copy has exactly the camera file's length.
        assertTrue(CameraHost.idleUntil(() -> local.length() == size, 10));
        TextView mark = videos.getChildAt(0).findViewById(R.id.ss_playback_recycle_item_download);
        assertTrue(CameraHost.idleUntil(() -> gallery.getString(R.string.ss_downloaded).contentEquals(mark.getText()), 3));
        assertTrue(CameraHost.idleUntil(() -> { // copied to the phone's gallery, after the mark
            try (Cursor row = gallery.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{video}, null)) {
                // Exactly one MediaStore video row must carry the file's display name.
                return row.getCount() == 1;
            }
        }, 3));

        tabs.getChildAt(2).performClick();
        // The photo page exists only after its tab is clicked, so the fragment is checked for
        // before its grid; two photos are expected.
        assertTrue(CameraHost.idleUntil(() -> gallery.getSupportFragmentManager().findFragmentByTag("f2") != null
                && grid(gallery, 2).getChildCount() == 2, 10));
        RecyclerView photos = grid(gallery, 2);
        photos.getChildAt(0).performClick();
        Intent show = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SSPhotoRemotePlayActivity.class.getName(), show.getComponent().getClassName());
        Robolectric.buildActivity(SSPhotoRemotePlayActivity.class, show).setup();
        assertTrue(CameraHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5)); // the photo arrived

        Dialog info = operate(photos.getChildAt(0), 2);
        // The name comes from the SSFileInfoBean in the player's intent, which belongs to the
        // first photo cell, the one the info dialog describes.
        String photo = show.<com.ralrovo.bean.SSFileInfoBean>getParcelableExtra("photo_remote_play").getFileName();
        assertTrue(((TextView) info.findViewById(R.id.ss_dialog_info_message_name)).getText().toString().contains(photo));
        assertTrue(((TextView) info.findViewById(R.id.ss_dialog_info_message_size)).getText().toString().contains("KB"));
        // The creation time must contain a date in the form yyyy/MM/dd followed by a space.
        assertTrue(((TextView) info.findViewById(R.id.ss_dialog_info_message_create)).getText().toString().matches(".*\\d{4}/\\d\\d/\\d\\d .*"));
        info.findViewById(R.id.ss_dialog_info_cancel).performClick();

        operate(photos.getChildAt(0), 1);
        // The first download of the photo needs no choice; the wait also covers its dialog
        // closing, so the next long-press starts from a quiet screen.
        assertTrue(CameraHost.idleUntil(() -> new File(FileUtils.getMediaPath(), photo).exists() && !ShadowDialog.getLatestDialog().isShowing(), 10));
        Dialog rename = operate(photos.getChildAt(0), 1); // the same name is there: overwrite or rename
        ((RadioGroup) rename.findViewById(R.id.ss_dialog_rename_group)).check(R.id.ss_dialog_rename_group_rename);
        rename.findViewById(R.id.ss_dialog_rename_group_ok).performClick();
        // With rename chosen, the copy is saved under "1_" plus the full name and must match the
        // camera file's length.
        assertTrue(CameraHost.idleUntil(() -> new File(FileUtils.getMediaPath(), "1_" + photo).length() // with its extension
                == new File(camera.mediaDir(), "Photo/" + photo).length(), 10));
        assertTrue(CameraHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5)); // the download dialog closed

        // The delete menu item puts the shown page into selection mode, with its own select-all
        // and delete buttons.
        shadowOf(gallery).clickMenuItem(R.id.menu_ss_playback_delete);
        View page = gallery.getSupportFragmentManager().findFragmentByTag("f2").getView();
        page.findViewById(R.id.ss_select_mode_button_all_select).performClick();
        // Both photos are selected, and the delete button shows their count.
        assertEquals("Delete(2)", ((TextView) page.findViewById(R.id.ss_select_mode_button_delete)).getText().toString());
        page.findViewById(R.id.ss_select_mode_button_delete).performClick();
        // Only .JPG files are checked on the camera side, while the grid must end up empty.
        assertTrue(CameraHost.idleUntil(() -> new File(camera.mediaDir(), "Photo").list((d, n) -> n.endsWith(".JPG")).length == 0, 10));
        assertTrue(CameraHost.idleUntil(() -> photos.getChildCount() == 0, 3));
    }

    @Test
    public void haisiModelListsThumbsAndDeletes() throws Exception {
        // The camera of type newapp must be stored under the chip name Hi3516DV300 before the
        // gallery opens.
        SSPlaybackActivity gallery = openGallery("newapp", "Hi3516DV300"); // as the HiSilicon live view opens it
        RecyclerView videos = grid(gallery, 0);
        assertTrue(CameraHost.idleUntil(() -> videos.getChildCount() == 1, 15));
        // This camera keeps its videos under DCIM/100MEDIA, not under Normal.
        File card = new File(camera.mediaDir(), "DCIM/100MEDIA");
        String video = card.list((d, n) -> n.endsWith(".MP4"))[0];
        assertTrue(CameraHost.idleUntil(() -> new File(gallery.getExternalCacheDir(), video.replace(".MP4", ".THM")).length() > 0, 10));
        // Entry 0 is delete; the returned dialog is unused, and success is read from the camera's
        // card.
        operate(videos.getChildAt(0), 0);
        assertTrue(CameraHost.idleUntil(() -> !new File(card, video).exists(), 10));
    }

    @Test
    public void ambaGalleryListsThumbsDownloadsAndDeletes() throws Exception {
        SSPlaybackActivity gallery = openGallery("h75n", "H75N"); // AmbaPlaybackModel: list and thumbnails over the data channel
        RecyclerView videos = grid(gallery, 0);
        assertTrue(CameraHost.idleUntil(() -> videos.getChildCount() == 1, 15));
        File card = new File(camera.mediaDir(), "DCIM/100MEDIA");
        String video = card.list((d, n) -> n.endsWith(".MP4"))[0];
        // The expected thumbnail path is derived from the camera-side path under /tmp/SD0 by the
        // app's own playback utility.
        File thumb = new File(com.ralvelix.ui.playback.AmbaPlaybackUtil.remotePathExchangeLocalCache_dcf("/tmp/SD0/DCIM/100MEDIA/" + video));
        assertTrue(CameraHost.idleUntil(() -> thumb.length() > 0, 10));
        operate(videos.getChildAt(0), 1).findViewById(R.id.ss_dialog_video_quality_group_ok).performClick(); // HD
        long size = new File(card, video).length();
        // Same length as on the camera, and the download dialog gone, before the same file is
        // downloaded a second time.
        assertTrue(CameraHost.idleUntil(() -> new File(FileUtils.getMediaPath(), video).length() == size
                && !ShadowDialog.getLatestDialog().isShowing(), 10));
        operate(videos.getChildAt(0), 1).findViewById(R.id.ss_dialog_video_quality_group_ok).performClick();
        // The rename choice follows the quality dialog's OK, so the app gets a second before the
        // newest dialog is taken.
        CameraHost.idleUntil(() -> false, 1);
        Dialog rename = ShadowDialog.getLatestDialog(); // the same name is there: rename keeps the whole name
        ((RadioGroup) rename.findViewById(R.id.ss_dialog_rename_group)).check(R.id.ss_dialog_rename_group_rename);
        rename.findViewById(R.id.ss_dialog_rename_group_ok).performClick();
        // Renaming keeps the whole name, .MP4 included, behind the "1_" prefix.
        assertTrue(CameraHost.idleUntil(() -> new File(FileUtils.getMediaPath(), "1_" + video).length() == size, 10));
        operate(videos.getChildAt(0), 0);
        // Both the camera file and the grid cell must go.
        assertTrue(CameraHost.idleUntil(() -> !new File(card, video).exists() && videos.getChildCount() == 0, 10));
    }

    @Test
    public void backgroundDownloadRunsWithItsProgressDialog() throws Exception {
        SSPlaybackActivity gallery = openGallery("ssc8838", "SSC8838");
        RecyclerView videos = grid(gallery, 0);
        assertTrue(CameraHost.idleUntil(() -> videos.getChildCount() > 0, 10));
        // The download menu item switches the page to selection, so the next tap selects the cell
        // instead of playing it.
        shadowOf(gallery).clickMenuItem(R.id.menu_ss_playback_download);
        videos.getChildAt(0).performClick();
        SSRemoteSSFragment page = (SSRemoteSSFragment) gallery.getSupportFragmentManager().findFragmentByTag("f0");
        // Copied from the adapter's selected list, then handed to the page to start the background
        // download.
        ArrayList<com.ralrovo.bean.SSFileInfoBean> chosen = new ArrayList<>(((SSPlaybackRecycleAdapter) videos.getAdapter()).getbSelectFileList());
        assertEquals(1, chosen.size());
        page.startBackgroundDownloadTask(chosen);
        Intent service;
        // Other services may be started first, so started services are taken off in order until
        // DownloadIntentService comes up.
        do {
            service = shadowOf(gallery.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(DownloadIntentService.class.getName()));
        // The progress dialog is the activity the gallery started; it is built before the
        // service's work runs.
        SSDownloadStateDialogActivity dialog = Robolectric.buildActivity(SSDownloadStateDialogActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        // handleIntent runs the service's work directly on the test thread.
        Robolectric.buildIntentService(DownloadIntentService.class, service).create().handleIntent();
        assertTrue(CameraHost.idleUntil(dialog::isFinishing, 10));
        // The dialog finishes with this exact result code, and its result intent lists the
        // finished files under "doneFileList".
        assertEquals(87865, shadowOf(dialog).getResultCode());
        String name = shadowOf(dialog).getResultIntent().getStringArrayListExtra("doneFileList").get(0);
        assertTrue(new File(FileUtils.getMediaPath(), name).length() > 0);
    }

    @Test
    public void phoneWithoutSpaceKeepsTheFileOutOfTheGallery() throws Exception {
        SSPlaybackActivity gallery = openGallery("ssc8838", "SSC8838");
        // Set after the gallery has opened, so only the download meets a phone with no free
        // blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 0, 0);
        RecyclerView videos = grid(gallery, 0);
        assertTrue(CameraHost.idleUntil(() -> videos.getChildCount() > 0, 10));
        operate(videos.getChildAt(0), 1).findViewById(R.id.ss_dialog_video_quality_group_ok).performClick();
        // Waits until the newest dialog is a showing tip dialog, then compares its message.
        assertTrue(CameraHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ss_dialog_tip_message) != null
                && ShadowDialog.getLatestDialog().isShowing(), 10));
        assertEquals(gallery.getString(R.string.no_space_to_downlocal_album),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ss_dialog_tip_message)).getText().toString());
        // No video row at all may be in MediaStore, so nothing reached the phone's gallery.
        try (Cursor rows = gallery.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }
}
