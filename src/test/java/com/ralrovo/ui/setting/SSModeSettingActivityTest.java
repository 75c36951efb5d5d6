/*
 * Drives the SigmaStar camera screens against a camera made by CameraHost and checks the camera's
 * own state after each action. The first test goes from the home to the preview, then to the mode
 * list, the device settings and the about screen. It changes settings through rows and dialogs and
 * then reads the values back from both the screen and the camera. The second test starts with the
 * camera stopped, waits for the failed-read dialog, brings the camera back and retries. Rows are
 * found by their label text through the helpers at the end, and the camera each test connects is
 * stopped after it.
 */
package com.ralrovo.ui.setting;

import static com.ralrovo.ui.preview.SSScreens.click;
import static com.ralrovo.ui.preview.SSScreens.shows;
import static com.ralrovo.ui.preview.SSScreens.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.ralrovo.ui.SSCameraAboutActivity;
import com.ralrovo.ui.preview.SSPreviewNewActivity;
import com.ralrovo.ui.preview.SSScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.camera.CameraStandIn;

/** The SigmaStar mode settings (from the preview), device settings and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SSModeSettingActivityTest {
    private CameraStandIn camera;

    @After
    public void stop() throws Exception {
        SSScreens.leaveCamera(camera);
    }

    @Test
    public void settingsListSetAndDeviceSettingsReachTheCamera() throws Exception {
        camera = CameraHost.connect("ssc8838");
        ActivityController<SSPreviewNewActivity> preview = SSScreens.openFromHome();
        assertTrue(CameraHost.idleUntil(() -> shows(preview.get(), R.id.tvResolution, "1080P30"), 5));
        preview.get().findViewById(R.id.ivSettings).performClick();
        Intent intent = started(preview.get());
        // The preview is paused and stopped before the settings screen is built, as it would be
        // once another screen covers it.
        preview.pause().stop();
        SSModeSettingActivity mode = Robolectric.buildActivity(SSModeSettingActivity.class, intent).setup().get();
        RecyclerView list = mode.findViewById(R.id.ss_mode_setting_recycle);
        assertTrue(CameraHost.idleUntil(() -> "1080P30".equals(value(list, "Resolution")), 5));
        click(list, "Resolution");
        // The option list sits in the latest dialog's decor view, and the click only returns true
        // once a row showing 2.7K30 exists there.
        assertTrue(CameraHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2.7K30"), 5));
        assertTrue(CameraHost.idleUntil(() -> "2.7K30".equals(value(list, "Resolution")), 5));
        // The screen shows the new value, and the camera has also stored it under its Normal Video
        // parameters.
        assertEquals("2.7K30", camera.state().parameter("Normal Video", "Resolution"));

        shadowOf(mode).clickMenuItem(R.id.menu_ss_device_setting);
        SSDeviceSettingActivity device = Robolectric.buildActivity(SSDeviceSettingActivity.class, started(mode)).setup().get();
        RecyclerView rows = device.findViewById(R.id.ss_device_setting_recycle);
        assertTrue(CameraHost.idleUntil(() -> row(rows, "Key Tone") != null, 5));
        CompoundButton keyTone = row(rows, "Key Tone").findViewById(R.id.ss_setting_item_switch);
        assertTrue(keyTone.isChecked());
        // The switch is marked pressed before the click, as a finger leaves it, so a listener that
        // checks isPressed() sees a user change.
        keyTone.setPressed(true);
        keyTone.performClick();
        assertTrue(CameraHost.idleUntil(() -> "OFF".equals(camera.state().parameter("System", "Key Tone")), 5));
        // The row is looked up again on every poll, because the list can rebind its rows once the
        // camera answers.
        assertTrue(CameraHost.idleUntil(() -> !((CompoundButton) row(rows, "Key Tone").findViewById(R.id.ss_setting_item_switch)).isChecked(), 5));

        click(rows, "Wi-Fi");
        assertTrue(CameraHost.idleUntil(() -> dialogWith(R.id.ss_dialog_wifi_ssid_edit) != null, 5));
        Dialog wifi = dialogWith(R.id.ss_dialog_wifi_ssid_edit);
        assertEquals("YUTU", ((TextView) wifi.findViewById(R.id.ss_dialog_wifi_ssid_edit)).getText().toString());
        ((EditText) wifi.findViewById(R.id.ss_dialog_wifi_ssid_edit)).setText("Ro-ad 2");
        ((EditText) wifi.findViewById(R.id.ss_dialog_wifi_password_edit)).setText("abcdefgh");
        wifi.findViewById(R.id.ss_dialog_wifi_ok).performClick();
        // This polls until the first Wi-Fi entry on the camera changes, then checks the whole
        // pair, so the password is also known to have arrived.
        assertTrue(CameraHost.idleUntil(() -> "Road_220301".equals(camera.state().wifi()[0]), 5));
        assertArrayEquals(new String[]{"Road_220301", "abcdefgh"}, camera.state().wifi());
        wifi.dismiss();

        // A RecyclerView only lays out rows near the screen, so scrolling to the last item is what
        // lets the lower rows, SD Format among them, be found.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        File photos = new File(camera.mediaDir(), "Photo");
        // click returns false until the SD Format row is bound, so the poll retries it.
        assertTrue(CameraHost.idleUntil(() -> click(rows, "SD Format"), 5));
        dialogWith(R.id.ss_dialog_message_tip_ok).findViewById(R.id.ss_dialog_message_tip_ok).performClick();
        String formatted = device.getString(R.string.ss_format_success);
        assertTrue(CameraHost.idleUntil(() -> formatted.equals(ShadowToast.getTextOfLatestToast()), 5));
        assertEquals(0, SSScreens.count(photos, "\\.JPG"));

        click(rows, "Factory Reset");
        dialogWith(R.id.ss_dialog_message_tip_ok).findViewById(R.id.ss_dialog_message_tip_ok).performClick();
        // After a factory reset the home is started, and the two values changed earlier are back
        // at 1080P30 and ON.
        Intent home = started(device);
        assertEquals(HomeNewActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1080P30", camera.state().parameter("Normal Video", "Resolution"));
        assertEquals("ON", camera.state().parameter("System", "Key Tone"));

        click(rows, "Information");
        SSCameraAboutActivity about = Robolectric.buildActivity(SSCameraAboutActivity.class, started(device)).setup().get();
        assertTrue(shows(about, R.id.ss_about_camera_fw_version, "V1.0.3"));
        assertTrue(shows(about, R.id.ss_about_camera_version_date, "20220301"));
    }

    @Test
    public void aFailedMenuReadOffersRetryThatLoadsTheList() throws Exception {
        camera = CameraHost.connect("ssc8826");
        SSScreens.connectHome();
        camera.stop();
        Intent intent = new Intent().putExtra(SSModeSettingActivity.TAG_MODE_SETTING_WORK_MODE, "Normal Video");
        SSModeSettingActivity mode = Robolectric.buildActivity(SSModeSettingActivity.class, intent).setup().get();
        // Either dialog class is accepted while waiting, but the cast below expects the androidx
        // one.
        assertTrue(CameraHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                || ShadowDialog.getLatestDialog() instanceof AlertDialog, 10));
        // The camera is connected again before Retry is pressed, so the reload can succeed.
        camera = CameraHost.connect("ssc8826");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView list = mode.findViewById(R.id.ss_mode_setting_recycle);
        assertTrue(CameraHost.idleUntil(() -> "1080P30".equals(value(list, "Resolution")), 5));
    }

    /**
     * Returns the latest dialog only while it is showing and holds the given view, and null
     * otherwise, so it can be polled.
     */
    private static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    /**
     * Searches depth first and returns the parent of the first TextView whose text equals name,
     * which is the row holding that label and its value.
     */
    private static View row(View view, String name) {
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) return (View) view.getParent();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = row(((android.view.ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Gives null while no row has the label yet, which lets the waits above keep polling until the
     * list is bound.
     */
    private static String value(View list, String name) {
        View row = row(list, name);
        return row == null ? null : ((TextView) row.findViewById(R.id.ss_setting_item_value)).getText().toString();
    }
}
