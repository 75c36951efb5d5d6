/*
 * Brings up the home screen with a camera connected through CameraHost, then opens the TV screen
 * and drives playback, sleep and wake. The order is fixed: camera first, home second, Wi-Fi
 * announcement third, and the TV screen is built only after the home's connect-state label reads
 * the connected text. Each later step waits with CameraHost.idleUntil, which returns false on
 * timeout, so every wait sits inside assertTrue. The player's state is read through reflection
 * because the screen has no visible sign of playback.
 */
package com.selnelor.dv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.selnelor.camplayer.HiCamPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.camera.CameraStandIn;

/** The TV live view, opened by intent on a phone whose home found the camera: it plays, sleeps and wakes the camera. */
@RunWith(RobolectricTestRunner.class)
public class TelevisionActivityTest {
    /**
     * Kept in a field so tearDown can stop it even when an assertion fails midway.
     */
    private CameraStandIn camera;
    /**
     * Null until the TV screen is built, so tearDown skips the lifecycle calls when the test
     * failed before that point.
     */
    private ActivityController<TelevisionActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // The screen is paused, stopped and destroyed before the camera stops, so its
            // callbacks run while the camera still answers.
            controller.pause().stop().destroy();
        }
        if (camera != null) {
            camera.stop();
        }
    }

    @Test
    public void playsThenSleepsAndWakesTheCamera() throws Exception {
        camera = CameraHost.connect("hi");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        CameraHost.announceWifi();
        String connected = home.getString(R.string.connected_camera_1);
        // The label's text is compared with the resource string, so the check holds in any locale
        // the resources provide.
        assertTrue(CameraHost.idleUntil(() -> connected.contentEquals(((TextView) home.findViewById(R.id.connect_state)).getText()), 10));

        controller = Robolectric.buildActivity(TelevisionActivity.class).setup();
        TelevisionActivity tv = controller.get();
        SurfaceView surface = tv.findViewById(R.id.surfaceView);
        // Robolectric never creates the surface on its own; every callback registered on the fake
        // holder is told surfaceCreated by hand, and playback is expected only after that.
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);  // the window shows the surface
        }
        // Playback is checked through the private player field; see playing below.
        assertTrue(CameraHost.idleUntil(() -> playing(tv), 5));

        tv.findViewById(R.id.imagePower).performClick();
        // The first tap on the power button must put the camera to sleep; the cover image then
        // hides the picture and playback stops.
        assertTrue(CameraHost.idleUntil(() -> camera.state().isSleeping(), 5));
        assertEquals(View.VISIBLE, tv.findViewById(R.id.imageCover).getVisibility());
        assertTrue(!playing(tv));

        tv.findViewById(R.id.imagePower).performClick();
        // The second tap wakes the camera, and the cover turns INVISIBLE rather than GONE; the
        // wait is 10 here against 5 for sleeping.
        assertTrue(CameraHost.idleUntil(() -> !camera.state().isSleeping()
                && tv.findViewById(R.id.imageCover).getVisibility() == View.INVISIBLE, 10));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connect Time"));
        // Playback is expected to resume by itself after waking, without another surfaceCreated
        // call.
        assertTrue(CameraHost.idleUntil(() -> playing(tv), 5));
    }

    /** The player on the screen (the native player's stand-in draws nothing; its state tells that it plays). */
    private static boolean playing(TelevisionActivity tv) {
        try {
            // The lookup uses the field name player; renaming that field makes this throw, and the
            // catch turns that into an AssertionError.
            Field field = TelevisionActivity.class.getDeclaredField("player");
            field.setAccessible(true);
            HiCamPlayer player = (HiCamPlayer) field.get(tv);
            // Before the screen makes its player the field is null, which counts as not playing.
            return player != null && player.isPlaying();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
