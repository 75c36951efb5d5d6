package com.selnelor.dv.imagelookover;

import static com.selnelor.dv.filebrowser.Browse.cellFile;
import static com.selnelor.dv.filebrowser.Browse.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.selnelor.dv.dlg.FileInfoActivity;
import com.selnelor.dv.filebrowser.Browse;
import com.selnelor.dv.filebrowser.Hi3518PriviewImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The full-screen viewer opened from the camera browser's photos pages through them. */
@RunWith(RobolectricTestRunner.class)
public class SwitchImageActivityTest extends CameraTest {
    @Test
    public void swipingShowsTheNextPhoto() throws Exception {
        camera = CameraHost.connect("hi3518ev300");
        assertNull(camera.state().photo("single", true));
        assertTrue(CameraHost.idleUntil(() -> !camera.state().isWorking(), 10));
        Hi3518PriviewImageActivity browser = Browse.browser(Browse.liveView());
        Browse.tapSegment(browser, 1);
        assertTrue(CameraHost.idleUntil(() -> grid(browser).getChildCount() == 2, 5));
        String first = cellFile(browser, 0);
        String second = cellFile(browser, 1);
        Browse.tapCell(browser, 0);
        SwitchImageActivity viewer = Robolectric.buildActivity(SwitchImageActivity.class, Browse.next(browser, true)).setup().get();
        View photo = viewer.findViewById(R.id.switch_image_view);
        frames(photo, 5);
        assertEquals(viewer.getString(R.string.filename, first.substring(first.lastIndexOf('/') + 1)), name(viewer));

        // a finger drags the photo to the left far enough: the next one slides in
        Browse.touch(photo, MotionEvent.ACTION_DOWN, photo.getWidth() * 0.8f, photo.getHeight() / 2f);
        for (float x = 0.7f; x > 0.1f; x -= 0.1f) {
            Browse.touch(photo, MotionEvent.ACTION_MOVE, photo.getWidth() * x, photo.getHeight() / 2f);
            frames(photo, 1);
        }
        Browse.touch(photo, MotionEvent.ACTION_UP, photo.getWidth() * 0.1f, photo.getHeight() / 2f);
        frames(photo, 20);
        assertEquals(viewer.getString(R.string.filename, second.substring(second.lastIndexOf('/') + 1)), name(viewer));
    }

    @Test
    public void openedWithoutFilesClosesQuietly() {
        assertTrue(Robolectric.buildActivity(SwitchImageActivity.class).setup().destroy().get().isFinishing());
    }

    /** The file the viewer shows, as its menu's file info names it. */
    private static String name(SwitchImageActivity viewer) throws Exception {
        View photo = viewer.findViewById(R.id.switch_image_view);
        // a tap shows the toolbar (once the toolbar of an earlier tap has hidden itself)
        CameraHost.idleUntil(() -> viewer.findViewById(R.id.topView).getVisibility() != View.VISIBLE, 8);
        Browse.touch(photo, MotionEvent.ACTION_DOWN, photo.getWidth() / 2f, photo.getHeight() / 2f);
        Browse.touch(photo, MotionEvent.ACTION_UP, photo.getWidth() / 2f, photo.getHeight() / 2f);
        CameraHost.idleUntil(() -> false, 0.5);
        popup().findViewById(R.id.ibPreviewMenu).performClick();
        popup().findViewById(R.id.ibfileInfo).performClick();
        FileInfoActivity info = Robolectric.buildActivity(FileInfoActivity.class, Browse.next(viewer, false)).setup().get();
        return ((TextView) info.findViewById(R.id.ibfilename)).getText().toString();
    }

    /** The content of the popup shown last (a tap shows the toolbar, its menu icon the file menu). */
    private static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** What the screen does every frame: lets the looper run and draws the view. */
    private static void frames(View view, int count) throws InterruptedException {
        Bitmap screen = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            CameraHost.idleUntil(() -> false, 0.05);
            view.draw(new Canvas(screen));
        }
    }
}
