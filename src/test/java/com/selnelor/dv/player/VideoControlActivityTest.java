/*
 * Checks that a video tapped in the camera's file browser opens VideoControlActivity with the
 * whole list and steps through it. The test copies the first .MP4 on the connected camera's card
 * so the grid holds two cells, taps the second, and builds the player from the Intent the browser
 * started. It then calls surfaceCreated on each callback registered with the SurfaceView's holder
 * by hand, since Robolectric does not call them itself. After each next or previous tap it reads
 * the title text, and it reads the play button's drawable to tell whether the player is playing.
 */
package com.selnelor.dv.player;

import static com.selnelor.dv.filebrowser.Browse.cellFile;
import static com.selnelor.dv.filebrowser.Browse.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.selnelor.dv.filebrowser.Browse;
import com.selnelor.dv.filebrowser.Hi3518PriviewImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** A video tapped in the camera browser plays in the built-in player, which steps through the list. */
@RunWith(RobolectricTestRunner.class)
public class VideoControlActivityTest extends CameraTest {
    @Test
    public void playsTheTappedVideoThenTheNextAndPrevious() throws Exception {
        camera = CameraHost.connect("hi3518ev300");
        // a second video on the card: a copy of the first under the next number
        File card = new File(camera.mediaDir(), "DCIM/100MEDIA");
        File video = card.listFiles((d, n) -> n.endsWith(".MP4"))[0];
        // Replacing _0001. with _0009. gives the copy a higher number; if the first file's name
        // has no _0001., the target equals the source and Files.copy throws
        // FileAlreadyExistsException.
        Files.copy(video.toPath(), new File(card, video.getName().replace("_0001.", "_0009.")).toPath());
        Hi3518PriviewImageActivity browser = Browse.browser(Browse.liveView());
        // Polls until the grid shows both files; assertTrue fails if the wait runs out first.
        assertTrue(CameraHost.idleUntil(() -> grid(browser).getChildCount() == 2, 5));
        String second = cellFile(browser, 1);
        Browse.tapCell(browser, 1);
        Intent play = Browse.next(browser, false);
        // The started Intent carries every video of the folder under "list"; the tapped one is its
        // second entry, so the title ends in (2/2).
        ArrayList<String> list = play.getStringArrayListExtra("list");
        assertEquals(2, list.size());
        VideoControlActivity player = Robolectric.buildActivity(VideoControlActivity.class, play).setup().get();
        SurfaceView surface = player.findViewById(R.id.surfaceView);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(name(second) + " (2/2)", text(player, R.id.tvTitle));
        assertTrue(CameraHost.idleUntil(() -> playing(player), 5));
        // next stops at the end of the list; previous plays the first video
        player.findViewById(R.id.ivNext).performClick();
        // Next on the last entry leaves the title unchanged, so the player does not wrap round to
        // the first video.
        assertEquals(name(second) + " (2/2)", text(player, R.id.tvTitle));
        player.findViewById(R.id.ivPrev).performClick();
        assertEquals(name(list.get(0)) + " (1/2)", text(player, R.id.tvTitle));
        assertTrue(CameraHost.idleUntil(() -> playing(player), 5));
        player.findViewById(R.id.ivNext).performClick();
        assertEquals(name(second) + " (2/2)", text(player, R.id.tvTitle));
        assertTrue(CameraHost.idleUntil(() -> playing(player), 5));
    }

    /** The play button shows pause while the player plays (its state after the camera's URL was set). */
    private static boolean playing(VideoControlActivity player) {
        Drawable icon = ((ImageView) player.findViewById(R.id.ivPlay)).getDrawable();
        // The icon is null while no drawable is set; getCreatedFromResId compares the resource the
        // drawable was loaded from, not its pixels.
        return icon != null && shadowOf(icon).getCreatedFromResId() == R.drawable.selector_button_pause;
    }

    private static String name(String url) {
        // Keeps the text after the last '/', or the whole string when there is none, because
        // lastIndexOf then gives -1 and substring(0) follows.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static String text(VideoControlActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}
