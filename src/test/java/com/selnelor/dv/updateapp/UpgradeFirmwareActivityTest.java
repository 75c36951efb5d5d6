package com.selnelor.dv.updateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.setting.AboutCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** About camera shows the camera's firmware; a local .sw for it is uploaded and the camera upgrades. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeFirmwareActivityTest extends CameraTest {
    @Test
    public void aboutCameraUploadsTheLocalFirmwareAndTheCameraUpgrades() throws Exception {
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        CameraHost.joinWifi("HomeWifi", "127.0.0.9"); // the phone comes from a network without the camera
        CameraHost.announceWifi();
        // Idles so the announcement for the camera-less network is handled before the camera
        // connects.
        shadowOf(Looper.getMainLooper()).idle();
        camera = CameraHost.connect("newapp");
        CameraHost.obtainAddress("127.0.0.2");
        CameraHost.announceWifi();
        // Entering the camera is only tried once the home screen has saved softVersion under
        // modelNameAndSoftVersion, which shows it has read the camera.
        assertTrue(CameraHost.idleUntil(() -> home.getSharedPreferences("modelNameAndSoftVersion", 0).contains("softVersion"), 10));
        home.findViewById(R.id.enter_camera_btn).performClick(); // the card reads the camera's attributes and opens it
        assertEquals(MainActivity.class.getName(), next(home).getComponent().getClassName());

        AboutCameraActivity about = Robolectric.buildActivity(AboutCameraActivity.class).setup().get();
        assertEquals("Hi3516DV300", text(about, R.id.textDeviceChip));
        assertEquals("IMX458", text(about, R.id.textDeviceSensor));
        assertEquals("V1.0.3", text(about, R.id.textFirmwareVersion));
        assertEquals("20220301", text(about, R.id.textBuildDate));
        View upgrade = about.findViewById(R.id.textUpgradeFirmware);
        upgrade.performClick(); // nothing for this camera in the phone's upgrade folder yet
        assertEquals(about.getString(R.string.no_matched_firmware_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());

        File firmware = camera.firmwareDir().listFiles()[0];
        // This name carries Hi3516CV300 and IMX377, not the camera's Hi3516DV300 and IMX458
        // checked above, so the list below must leave it out.
        File other = new File(UpgradeManager.getUpgradePath(about), "himc-YUTU-Hi3516CV300-IMX377-LiteOS-WIFI_V1.0.9.20230101.sw");
        // Both copies hold the same bytes, so only the file name decides which one matches.
        Files.copy(firmware.toPath(), new File(UpgradeManager.getUpgradePath(about), firmware.getName()).toPath());
        Files.copy(firmware.toPath(), other.toPath());
        upgrade.performClick();
        UpgradeFirmwareActivity list = Robolectric.buildActivity(UpgradeFirmwareActivity.class, next(about)).setup().get();
        ListView packages = list.findViewById(R.id.listViewPackage);
        shadowOf(packages).populateItems();
        assertEquals(1, packages.getCount()); // only this camera's firmware
        View row = packages.getChildAt(0);
        assertEquals(firmware.getName(), ((TextView) row.findViewById(R.id.textFirmwareName)).getText().toString());
        row.findViewById(R.id.btnUpgradeFirmware).performClick();
        Intent devices = next(list);
        assertEquals(DeviceManageActivity.class.getName(), devices.getComponent().getClassName());
        assertEquals(list.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        // The new version is only reported once the camera has applied the upload, so the check
        // waits up to 5 for it.
        assertTrue(CameraHost.idleUntil(() -> "V1.0.4.20220601".equals(camera.state().softVersion()), 5));

        DeviceManageActivity manage = Robolectric.buildActivity(DeviceManageActivity.class, devices).setup().get();
        GridView grid = manage.findViewById(R.id.gvDeviceList);
        shadowOf(grid).populateItems();
        // The device grid shows the camera's Wi-Fi name, and tapping that item reopens the live
        // view.
        assertEquals(CameraHost.SSID, ((TextView) grid.getChildAt(0).findViewById(R.id.tvWifiName)).getText().toString());
        shadowOf(grid).performItemClick(0);
        assertEquals(MainActivity.class.getName(), next(manage).getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same polling as the other tests' next helpers, with a limit of 15.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue(CameraHost.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 15));
        return started[0];
    }
}
