/*
 * Drives the connection guide against a simulated camera while a launcher home watches the
 * network, so what the guide shows at the end depends on what the home has learned. The home is
 * built on an unrelated Wi-Fi and must first show not connected. The guide is then paused and
 * stopped, the phone joins the camera's network, and the guide is restarted only after the home
 * reports the camera. That order lets the guide read the connected state when it resumes.
 */
package com.selnelor.dv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.selnelor.dv.ui.model.CameraInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The connection guide: three pages, then the phone's Wi-Fi settings; once the home finds the camera it shows connected. */
@RunWith(RobolectricTestRunner.class)
public class ConnectCameraActivityTest extends CameraTest {
    @Test
    public void guidesToTheWifiSettingsAndShowsTheCameraConnected() throws Exception {
        // The camera is up before the home is built, but the phone is still on an unrelated
        // network, so the home must report no camera at first.
        camera = CameraHost.connect("newapp");
        CameraHost.joinWifi("HomeWifi", "127.0.0.9");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        CameraHost.announceWifi();
        TextView state = home.findViewById(R.id.connect_state);
        // Waiting for the no-connected text makes sure the home has handled the first announcement
        // before the guide is opened.
        assertTrue(CameraHost.idleUntil(() -> home.getString(R.string.no_connected).contentEquals(state.getText()), 10));
        // The guide takes its camera name and picture from this extra; the name is what the title
        // shows on the first page.
        Intent intent = new Intent().putExtra("camerainfor", new CameraInfor("YUTU X2", R.drawable.icon_xtux2, false));
        ActivityController<ConnectCameraActivity> controller = Robolectric.buildActivity(ConnectCameraActivity.class, intent).setup();
        ConnectCameraActivity guide = controller.get();
        TextView title = guide.findViewById(R.id.camera_name);
        Button next = guide.findViewById(R.id.connect_camera_btn);
        assertEquals("YUTU X2", title.getText().toString());
        // Two clicks move from the first page to the third, whose title asks to select Wi-Fi and
        // whose button now reads connect camera.
        next.performClick();
        next.performClick();
        assertEquals(guide.getString(R.string.select_wifi), title.getText().toString());
        assertEquals(guide.getString(R.string.connect_camera), next.getText().toString());
        // The third click leaves the pages and starts the system Wi-Fi settings.
        next.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());

        // the user joins the camera's Wi-Fi in the settings; the home finds the camera meanwhile
        controller.pause().stop();
        CameraHost.joinWifi(CameraHost.SSID, "127.0.0.1");
        CameraHost.announceWifi();
        assertTrue(CameraHost.idleUntil(() -> home.getString(R.string.connected_camera_1).contentEquals(state.getText()), 10));
        // Resuming only after the home shows connected lets the guide change its tip and turn the
        // button into finish, which closes it.
        controller.restart().resume();
        assertEquals(guide.getString(R.string.connected_camera), ((TextView) guide.findViewById(R.id.tips_no_connect)).getText().toString());
        assertEquals(guide.getString(R.string.finish), next.getText().toString());
        next.performClick();
        assertTrue(guide.isFinishing());
    }
}
