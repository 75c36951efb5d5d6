/*
 * Runs the firmware update path from the launcher to the camera for two camera types, and checks
 * two refusal cases. connectedHome brings a HomeNewActivity from an unrelated network to the
 * camera's and waits until it has stored the software version. next polls for the intent an
 * activity starts. Each following screen is built from that intent, chaining the home, the ready
 * screen and the sending screen. Success is judged by the camera's reported version reaching
 * NEWER.
 */
package com.selnelor.dv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The home's check finds a newer firmware on the firmware server, the ready screen sends it to the camera. */
@RunWith(RobolectricTestRunner.class)
public class UpdateSendFirmActivityTest extends CameraTest {
    /**
     * The version in the name of the firmware file the camera's firmware folder holds; the
     * older-firmware test rewrites this part of that name.
     */
    private static final String NEWER = "V1.0.4.20220601";
    @Test
    public void hiSiliconCameraGetsTheNewerFirmwareOverTcp8080() throws Exception {
        sendsTheNewerFirmware("newapp");
    }

    @Test
    public void ambaCameraGetsTheNewerFirmwareByPutFile() throws Exception {
        sendsTheNewerFirmware("h75n");
    }

    /**
     * Both camera types go through the same steps; only the type passed to the connection differs.
     */
    private void sendsTheNewerFirmware(String type) throws Exception {
        HomeNewActivity home = connectedHome(type);
        home.findViewById(R.id.iv_upgrade).performClick();
        UpdateVersionReadyActivity ready = Robolectric.buildActivity(UpdateVersionReadyActivity.class, next(home)).setup().get();
        String offer = ((TextView) ready.findViewById(R.id.update_firm_version_text)).getText().toString();
        // The offer ends with the name of the first file in the camera's firmware folder, so the
        // folder is expected to hold just the one offered file.
        assertTrue(offer, offer.endsWith(camera.firmwareDir().list()[0]));
        ready.findViewById(R.id.send_firm).performClick();
        UpdateSendFirmActivity send = Robolectric.buildActivity(UpdateSendFirmActivity.class, next(ready)).setup().get();
        View done = send.findViewById(R.id.update_finish);
        // Sending is polled until the finish view becomes visible.
        assertTrue(CameraHost.idleUntil(() -> done.getVisibility() == View.VISIBLE, 20));
        assertEquals(send.getString(R.string.firm_sent), ((TextView) send.findViewById(R.id.sending_text)).getText().toString());
        // it came whole (size and MD5 checked) and the camera took it, after telling the app it had it all
        assertTrue(CameraHost.idleUntil(() -> NEWER.equals(camera.state().softVersion()), 5));
        done.performClick();
        // Finishing leads to the older HomeActivity, not back to the launcher.
        assertEquals(HomeActivity.class.getName(), next(send).getComponent().getClassName());
    }

    @Test
    public void olderFirmwareIsNoUpdateAndTheReadyScreenWantsTheCameraWifi() throws Exception {
        HomeNewActivity home = connectedHome("newapp");
        File offered = camera.firmwareDir().listFiles()[0];
        // Renaming the offered file to an older version makes the check find nothing newer: a
        // toast appears and no activity is started.
        assertTrue(offered.renameTo(new File(offered.getParent(), offered.getName().replace(NEWER, "V1.0.2.20220401"))));
        home.findViewById(R.id.iv_upgrade).performClick();
        String newest = home.getString(R.string.upgrade_already_newest);
        assertTrue(CameraHost.idleUntil(() -> newest.equals(ShadowToast.getTextOfLatestToast()), 10));
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // Back on an unrelated network, the ready screen, built without an intent, refuses to
        // send, shows a toast and opens the Wi-Fi settings.
        CameraHost.joinWifi("HomeWifi", "127.0.0.9");
        UpdateVersionReadyActivity ready = Robolectric.buildActivity(UpdateVersionReadyActivity.class).setup().get();
        ready.findViewById(R.id.send_firm).performClick();
        assertEquals(ready.getString(R.string.connect_camera_network), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(ready).getAction());
    }

    /** The launcher on the camera's Wi-Fi, once it has found the camera and kept its model and version. */
    private HomeNewActivity connectedHome(String type) throws Exception {
        // The home exists before any camera, so the first announcement is handled with no camera
        // and the looper is drained; then the camera connects, and a second announcement lets the
        // home find it.
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        CameraHost.joinWifi("HomeWifi", "127.0.0.9"); // the phone comes from a network without the camera
        CameraHost.announceWifi();
        shadowOf(Looper.getMainLooper()).idle();
        camera = CameraHost.connect(type);
        CameraHost.announceWifi();
        assertTrue(CameraHost.idleUntil(() -> home.getSharedPreferences("modelNameAndSoftVersion", 0).contains("softVersion"), 10));
        return home;
    }

    private static Intent next(Activity activity) throws InterruptedException {
        // The one-element array carries the polled intent out of the lambda; if none is started
        // within the wait, the assertion fails.
        Intent[] started = new Intent[1];
        assertTrue(CameraHost.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 15));
        return started[0];
    }
}
