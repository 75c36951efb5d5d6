/*
 * Walks the Amba gallery against the H75N camera: opening it from the live view, thumbnails,
 * viewing and downloading a photo, playing a video and deleting it. Robolectric records started
 * activities but does not launch them, so each screen is built from the intent its parent started.
 * finishChild carries results back from screens started for a result. Tabs are switched by
 * synthetic touches at a fraction of the segment control's width, and menu items are read from the
 * latest popup window, so a menu must be opened just before an item is looked up.
 */
package com.ralvelix.ui.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.ralvelix.ui.playback.remote.photo.AmbaRemotePhotoActivity;
import com.ralvelix.ui.playback.remote.video.AmbaRemoteVideoActivity;
import com.ralvelix.ui.preview.AmbaPreviewActivity;
import com.ralvelix.ui.preview.AmbaPreviewActivityTest;
import com.ralvelix.widget.VideoView;
import com.selnelor.dv.biz.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** The Amba gallery opened from the live view, its photo and video screens, download and delete. */
@RunWith(RobolectricTestRunner.class)
public class AmbaPlaybackActivityTest extends CameraTest {
    @Test
    public void listsWithThumbnailsShowsDownloadsAndDeletes() throws Exception {
        camera = AmbaPreviewActivityTest.connectH75n();
        File card = new File(camera.mediaDir(), "DCIM/100MEDIA");
        // One MP4 and one JPG are taken from the card's listing; the grid is later expected to
        // hold exactly one item per tab.
        String video = card.list((dir, name) -> name.endsWith(".MP4"))[0];
        String photo = card.list((dir, name) -> name.endsWith(".JPG"))[0];
        AmbaPreviewActivity preview = Robolectric.buildActivity(AmbaPreviewActivity.class).setup().get();
        TextView storage = preview.findViewById(R.id.layoutFragPort).findViewById(R.id.tvStorageAvailable);
        // The browse button is clicked only after the live view shows the camera's storage, so the
        // session is up before the gallery opens.
        assertTrue(CameraHost.idleUntil(() -> storage.getText().length() > 0, 15));
        preview.findViewById(R.id.layoutFragPort).findViewById(R.id.ivBrowseFile).performClick();
        AmbaPlaybackActivity gallery = Robolectric.buildActivity(AmbaPlaybackActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        GridView grid = gallery.findViewById(R.id.ibImgGridView);
        // The first cell counts as ready only once its image has a drawable, which means the
        // thumbnail has arrived.
        assertTrue(CameraHost.idleUntil(() -> grid.getChildCount() == 1
                && ((ImageView) grid.getChildAt(0).findViewById(3)).getDrawable() != null, 15));
        // Two entries for the card's video and photo; the count drops to one once the video is
        // deleted below.
        assertEquals(2, gallery.pathConnectionArrayList.size());

        // The photo tab; a tap opens the photo, which comes over the data channel, then downloads it.
        tap(gallery.mSegmentHorizontal, 0.75f);
        // The cell must be laid out as well as counted, because the click below goes through the
        // child view.
        assertTrue(CameraHost.idleUntil(() -> grid.getCount() == 1 && grid.getChildCount() == 1, 5));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AmbaRemotePhotoActivity photoScreen = Robolectric.buildActivity(AmbaRemotePhotoActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        // The loading dialog is taken right after setup, while the photo is still being fetched,
        // so its later hiding marks the end of the transfer.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        File cached = new File(AmbaPlaybackUtil.remotePathExchangeLocalCache_dcf(photo));
        // The fetch counts as complete when the local cache copy has the same length as the file
        // on the card.
        assertTrue(CameraHost.idleUntil(() -> !loading.isShowing() && cached.length() == new File(card, photo).length(), 10));
        photoScreen.showMenu();
        menuItem(R.id.ibdownload).performClick();
        // The download runs in the AmbaDlgOrDeleteActivity that the photo screen started for a
        // result.
        finishChild(photoScreen);
        File saved = new File(G.localUpdateDataPath, photo);
        assertTrue(saved.exists());
        assertEquals(new File(card, photo).length(), saved.length());

        // The video tab; a tap opens the video screen on the camera's low-res copy.
        tap(gallery.mSegmentHorizontal, 0.25f);
        assertTrue(CameraHost.idleUntil(() -> grid.getCount() == 1 && grid.getChildCount() == 1, 5));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = shadowOf(gallery).getNextStartedActivity();
        // The class name is compared because only the intent exists at this point; the screen
        // itself is built on the next line.
        assertTrue(play.getComponent().getClassName().equals(AmbaRemoteVideoActivity.class.getName()));
        AmbaRemoteVideoActivity videoScreen = Robolectric.buildActivity(AmbaRemoteVideoActivity.class, play).setup().get();
        VideoView player = videoScreen.findViewById(R.id.amba_control_video);
        assertTrue(CameraHost.idleUntil(player::isPlaying, 5));

        // Delete from the gallery: menu, select the video, confirm; the progress screen deletes it on the camera.
        gallery.findViewById(R.id.ibPreviewMenu).performClick();
        menuItem(R.id.ibdelete).performClick();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        gallery.findViewById(R.id.ibConfirm).performClick();
        finishChild(gallery);
        // Every card file whose name shares the video's first 20 characters must be gone, not only
        // the MP4; comparing against an empty list makes a failure print the files that are left.
        assertEquals(Arrays.asList(), Arrays.asList(card.list((dir, name) -> name.startsWith(video.substring(0, 20)))));
        assertTrue(CameraHost.idleUntil(() -> gallery.pathConnectionArrayList.size() == 1 && grid.getCount() == 0, 10));
    }

    /** Runs the screen the activity started for a result until it finishes, and hands the result back. */
    private static void finishChild(Activity parent) throws InterruptedException {
        // This takes the recorded start off the queue, so every started-for-result screen must be
        // finished exactly once.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull(started);
        // AmbaDlgOrDeleteActivity is built whatever class the intent names, so callers must only
        // use this after starting that screen.
        ActivityController<AmbaDlgOrDeleteActivity> child = Robolectric.buildActivity(AmbaDlgOrDeleteActivity.class,
                started.intent).setup();
        assertTrue(CameraHost.idleUntil(() -> child.get().isFinishing(), 15));
        // The child's result code and data go to the parent's onActivityResult, as a real return
        // would.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child.get()).getResultCode(),
                shadowOf(child.get()).getResultIntent());
    }

    private static View menuItem(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * A down and an up 50 ms apart at mid-height; with a width of 400 px, across = 0.75 gives x =
     * 300, in the right half, where this test finds the photo tab.
     */
    private static void tap(View view, float across) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() * across;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
