/*
 * Opens the player screen the way the camera browser does and checks two cases against the camera
 * from CameraHost. play starts XXXPlayerActivity.open from a plain activity, checks that the .LRV
 * URL is passed on as .MP4, and builds the started screen. An existing file makes the player ready
 * and playing. A missing file leaves it idle with an error text over the player, and the close
 * button finishes the screen.
 */
package com.selnelor.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The player screen plays the full camera file of a low-res (.LRV) URL, and says so when the file is not there. */
@RunWith(RobolectricTestRunner.class)
public class XXXPlayerActivityTest extends CameraTest {
    @Test
    public void playsTheCameraFileOrShowsTheError() throws Exception {
        camera = CameraHost.connect("newapp");
        String video = null;
        // The loop keeps the last MP4 in the listing and strips its four-character ".MP4"
        // extension, so the base name can take the .LRV ending.
        for (String name : new File(camera.mediaDir(), "DCIM/100MEDIA").list()) {
            if (name.endsWith(".MP4")) {
                video = name.substring(0, name.length() - 4);
            }
        }
        String base = "http://" + System.getProperty("camera.host", "127.0.0.1") + "/DCIM/100MEDIA/";

        Player player = play(base + video + ".LRV");
        assertTrue(CameraHost.idleUntil(() -> player.getPlaybackState() == Player.STATE_READY, 10));
        assertTrue(player.getPlayWhenReady());

        // No such file is on the card, so playback must stop in the idle state.
        Player missing = play(base + "NONE_0001.LRV");
        assertTrue(CameraHost.idleUntil(() -> missing.getPlaybackState() == Player.STATE_IDLE, 10));
        ViewGroup view = lastActivity.findViewById(R.id.viewPlayer);
        // The error text is the first child of the player view.
        TextView error = (TextView) view.getChildAt(0);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().toString(), error.getText().toString().startsWith("播放出错"));
        lastActivity.findViewById(R.id.viewClose).performClick();
        assertTrue(lastActivity.isFinishing());
    }

    /**
     * Set by each play call so the checks after it can reach the most recent screen.
     */
    private XXXPlayerActivity lastActivity;

    /** As the camera browser opens it: with the URL of the listed low-res copy. */
    private Player play(String url) {
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
        XXXPlayerActivity.open(browser, url);
        Intent intent = shadowOf(browser).getNextStartedActivity();
        // The screen is expected to get the full-size .MP4 URL, not the low-res .LRV it was opened
        // with.
        assertEquals(url.replace(".LRV", ".MP4"), intent.getStringExtra("path"));
        lastActivity = Robolectric.buildActivity(XXXPlayerActivity.class, intent).setup().get();
        return ((PlayerView) lastActivity.findViewById(R.id.viewPlayer)).getPlayer();
    }
}
