/*
 * Opens the Wi-Fi rename screen while the phone is on the camera's network, so the SSID field
 * starts with the camera's own name. A password that is too short is refused and the camera stays
 * unchanged. A valid pair is then sent, the camera's stored SSID and password are checked, and the
 * screen starts HomeActivity and finishes.
 */
package com.selnelor.dv.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Renaming the camera's own Wi-Fi: the screen starts from the phone's current network. */
@RunWith(RobolectricTestRunner.class)
public class ModifyWifiActivityTest extends CameraTest {
    @Test
    public void changesTheCameraSsidAndPasswordThenReturnsHome() throws Exception {
        camera = CameraHost.connect("hi");
        CameraHost.startHomeAndFindCamera();

        ModifyWifiActivity modify = Robolectric.buildActivity(ModifyWifiActivity.class).setup().get();
        EditText ssid = modify.findViewById(R.id.etSSID);
        assertEquals(CameraHost.SSID, ssid.getText().toString());
        ssid.setText("YUTU Garage");
        ((EditText) modify.findViewById(R.id.etPassword)).setText("short");
        modify.findViewById(R.id.btnDialogApply).performClick();
        // This condition never succeeds, so the call lets background work run for its full wait
        // before the unchanged SSID below is checked.
        CameraHost.idleUntil(() -> false, 1);
        assertEquals(CameraHost.SSID, camera.state().wifi()[0]);

        ((EditText) modify.findViewById(R.id.etPassword)).setText("a&b 12345");
        modify.findViewById(R.id.btnDialogApply).performClick();
        assertTrue(CameraHost.idleUntil(() -> "YUTU Garage".equals(camera.state().wifi()[0]), 10));
        assertArrayEquals(new String[]{"YUTU Garage", "a&b 12345"}, camera.state().wifi());
        Intent[] next = new Intent[1];
        assertTrue(CameraHost.idleUntil(() -> (next[0] = shadowOf(modify).getNextStartedActivity()) != null, 5));
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(modify.isFinishing());
    }
}
