package com.ralrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.camera.CameraStandIn;

/** The program's start: the launcher finds the camera on the phone's Wi-Fi and shows its card. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewActivityTest {
    private CameraStandIn camera;

    @After
    public void stopCamera() {
        if (camera != null) {
            camera.stop();
        }
    }

    @Test
    public void findsTheCameraOnItsWifiAndShowsItConnected() throws Exception {
        camera = CameraHost.connect("newapp");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        CameraHost.announceWifi();
        String connected = home.getString(R.string.connected_camera_1);
        assertTrue(CameraHost.idleUntil(() -> connected.contentEquals(state(home).getText()), 10));
        assertEquals(home.getString(R.string.enter_camera), ((TextView) home.findViewById(R.id.enter_camera_btn)).getText().toString());
    }

    @Test
    public void withoutACameraTheCardShowsNotConnected() throws Exception {
        CameraHost.joinWifi("HomeWifi", "127.0.0.1");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        CameraHost.announceWifi();
        CameraHost.idleUntil(() -> false, 2);
        assertEquals(home.getString(R.string.no_connected), state(home).getText().toString());
    }

    private static TextView state(HomeNewActivity home) {
        return home.findViewById(R.id.connect_state);
    }
}
