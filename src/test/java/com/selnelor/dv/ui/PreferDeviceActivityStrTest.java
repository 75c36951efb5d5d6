/*
 * Opens the System menu of a camera the home has found and checks that its first row is Wi-Fi. It
 * then walks the edit dialog through two refused entries before an accepted one. The dialog is
 * found through ShadowDialog, not through the activity's layout. The camera's stored Wi-Fi pair is
 * then polled, because the change reaches it asynchronously.
 */
package com.selnelor.dv.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The System menu's Wi-Fi row: the camera's SSID (up to its last "_") and password, edited at their lengths. */
@RunWith(RobolectricTestRunner.class)
public class PreferDeviceActivityStrTest extends CameraTest {
    @Test
    public void theWifiDialogKeepsTheLengthsAndChangesTheCameraWifi() throws Exception {
        camera = CameraHost.connect("newapp");
        CameraHost.startHomeAndFindCamera();

        PreferDeviceActivityStr device = Robolectric.buildActivity(PreferDeviceActivityStr.class).setup().get();
        RecyclerView rows = device.findViewById(R.id.recy_device);
        // Rows appear only after the camera's menu arrives, so the count is polled.
        assertTrue(CameraHost.idleUntil(() -> rows.getChildCount() > 0, 10));
        assertEquals("Wi-Fi", ((TextView) rows.getChildAt(0).findViewById(R.id.item_prefer_title)).getText().toString());
        rows.getChildAt(0).performClick();
        assertTrue(CameraHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etSSID) != null, 10));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText ssid = dialog.findViewById(R.id.etSSID);
        EditText password = dialog.findViewById(R.id.etPassword);
        // The dialog shows the SSID cut before its last underscore, and the full password.
        assertEquals("YUTU", ssid.getText().toString());
        assertEquals("1234567890", password.getText().toString());

        // A three-letter SSID is refused; the toast contains 4, the length of the shown SSID
        // "YUTU".
        ssid.setText("CAM");
        dialog.findViewById(R.id.btnDialogApply).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("4"));
        // With the SSID at four letters, the check moves on to the password, which must have ten
        // characters like the shown one; the dialog stays open after each refusal.
        ssid.setText("CAMS");
        password.setText("0987");
        dialog.findViewById(R.id.btnDialogApply).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("10"));
        assertTrue(dialog.isShowing());

        password.setText("0987654321");
        dialog.findViewById(R.id.btnDialogApply).performClick();
        // Only the accepted entry closes the dialog.
        assertFalse(dialog.isShowing());
        // The camera gets the new name with the cut-off suffix added back: "CAMS" plus "_220301"
        // gives "CAMS_220301".
        assertTrue(CameraHost.idleUntil(() -> "CAMS_220301".equals(camera.state().wifi()[0]), 10));
        assertArrayEquals(new String[]{"CAMS_220301", "0987654321"}, camera.state().wifi());
    }
}
