/*
 * Checks the launcher's camera card against the phone's Wi-Fi. With a camera connected, the card's
 * state text reads the connected string; without one, it reads the not-connected string. Clicking
 * the card's button starts the live-view activity that matches the camera type. Each test creates
 * the home before calling CameraHost.announceWifi, then polls with CameraHost.idleUntil. The
 * camera sits in the field inherited from CameraTest, whose @After stops it.
 */
package com.ralrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.ralrovo.ui.preview.SSPreviewNewActivity;
import com.selnelor.dv.live.MainActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program's start: the launcher finds the camera on the phone's Wi-Fi and shows its card. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewActivityTest extends CameraTest {
    @Test
    public void findsTheCameraOnItsWifiAndShowsItConnected() throws Exception {
        // Kept in the inherited field so that CameraTest stops it after the test, even when an
        // assertion fails.
        camera = CameraHost.connect("newapp");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        CameraHost.announceWifi();
        String connected = home.getString(R.string.connected_camera_1);
        // contentEquals compares with the CharSequence that getText returns; the wait is bounded
        // at 10 seconds.
        assertTrue(CameraHost.idleUntil(() -> connected.contentEquals(state(home).getText()), 10));
        assertEquals(home.getString(R.string.enter_camera), ((TextView) home.findViewById(R.id.enter_camera_btn)).getText().toString());
    }

    @Test
    public void withoutACameraTheCardShowsNotConnected() throws Exception {
        // No camera is connected here, so the inherited field stays null and CameraTest's stop is
        // skipped.
        CameraHost.joinWifi("HomeWifi", "127.0.0.1");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        CameraHost.announceWifi();
        // The condition is never true, so this call only lets the home run before the single check
        // below.
        CameraHost.idleUntil(() -> false, 2);
        assertEquals(home.getString(R.string.no_connected), state(home).getText().toString());
    }

    @Test
    public void theCardOpensTheLiveViewOfTheCameraKind() throws Exception {
        // Each row pairs the type given to CameraHost.connect with the class name of the activity
        // the card is expected to start.
        String[][] kinds = {{"hi", MainActivity.class.getName()}, {"ssc8838", SSPreviewNewActivity.class.getName()},
                {"h75n", SSPreviewNewActivity.class.getName()}};
        for (String[] kind : kinds) {
            HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
            // Joined before the camera exists, so the first announcement leads to the
            // not-connected state that is checked next.
            CameraHost.joinWifi("HomeWifi", "127.0.0.9"); // the phone comes from a network without a camera
            CameraHost.announceWifi();
            String notConnected = home.getString(R.string.no_connected);
            assertTrue(kind[0], CameraHost.idleUntil(() -> notConnected.contentEquals(state(home).getText()), 5));
            // Assigned to the inherited field so that a failure midway through the loop still gets
            // the camera stopped.
            camera = CameraHost.connect(kind[0]);
            CameraHost.obtainAddress("127.0.0.2");
            CameraHost.announceWifi();
            String connected = home.getString(R.string.connected_camera_1);
            assertTrue(kind[0], CameraHost.idleUntil(() -> connected.contentEquals(state(home).getText()), 10));
            home.findViewById(R.id.enter_camera_btn).performClick();
            // A one-element array, because the lambda may only capture effectively final locals;
            // it keeps the intent that the poll took off the home.
            Intent[] started = new Intent[1];
            CameraHost.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null, 10);
            assertEquals(kind[0], kind[1], started[0].getComponent().getClassName());
            ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
            // Iterates over a copy, since each unregister removes from the collection being read.
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
                connectivity.unregisterNetworkCallback(callback); // this home no longer follows the Wi-Fi
            }
            // Cleared after stopping, so CameraTest's @After does not stop this camera a second
            // time.
            camera.stop();
            camera = null;
        }
    }

    private static TextView state(HomeNewActivity home) {
        return home.findViewById(R.id.connect_state);
    }
}
