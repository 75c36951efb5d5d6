/*
 * Drives the H75N camera's work-mode and device settings from the live view: one option value, the
 * light frequency, Wi-Fi name and password, SD format and factory reset. Each change is made by
 * tapping a row and picking or confirming in a dialog, then checked both on the camera's state
 * and, for resolution, in the settings list. Rows are found by laying the list out by hand and
 * matching their title text. The device screen takes a new tap only after isSettingMenuItem is
 * cleared, so the test waits on it between rows.
 */
package com.ralvelix.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.ralvelix.ui.preview.AmbaPreviewActivity;
import com.ralvelix.ui.preview.AmbaPreviewActivityTest;
import com.ralvelix.ui.setting.device_setting.AmbaDeviceSettingActivity;
import com.ralvelix.ui.setting.mode_setting.AmbaWorkSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The work-mode and device settings of the Amba camera, opened from the live view. */
@RunWith(RobolectricTestRunner.class)
public class AmbaSettingActivitiesTest extends CameraTest {
    @Test
    public void readsAndSetsValuesWifiFormatAndReset() throws Exception {
        camera = AmbaPreviewActivityTest.connectH75n();
        AmbaPreviewActivity preview = Robolectric.buildActivity(AmbaPreviewActivity.class).setup().get();
        View port = preview.findViewById(R.id.layoutFragPort);
        TextView storage = port.findViewById(R.id.tvStorageAvailable);
        // Settings open only after the live view shows storage, so the camera session is ready.
        assertTrue(CameraHost.idleUntil(() -> storage.getText().length() > 0, 15));
        port.findViewById(R.id.ivSettings).performClick();
        AmbaWorkSettingActivity work = Robolectric.buildActivity(AmbaWorkSettingActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        RecyclerView rows = work.findViewById(R.id.amba_work_recy_model);
        View resolution = row(rows, R.id.item_title, "Resolution");
        // 1080P30 is the camera's starting value; factory reset is expected to bring it back at
        // the end.
        assertEquals("1080P30", ((TextView) resolution.findViewById(R.id.item_value_text)).getText().toString());
        resolution.findViewById(R.id.item_real).performClick();
        pick("4K30");
        assertTrue(CameraHost.idleUntil(() -> "4K30".equals(camera.state().parameter("Normal Video", "Resolution")), 10));
        // The list must show the new value too, so the screen takes the camera's reply.
        assertTrue(CameraHost.idleUntil(() -> "4K30".equals(valueOf(rows, "Resolution")), 5));

        work.findViewById(R.id.device_set_tv).performClick();
        AmbaDeviceSettingActivity device = Robolectric.buildActivity(AmbaDeviceSettingActivity.class,
                shadowOf(work).getNextStartedActivity()).setup().get();
        RecyclerView system = device.findViewById(R.id.amba_system_recy_model);
        row(system, R.id.item_title_dv, "Light Frequency").findViewById(R.id.item_real_dv).performClick();
        pick("60Hz");
        assertTrue(CameraHost.idleUntil(() -> "60Hz".equals(camera.state().parameter("System", "Light Frequency")), 10));
        // The screen takes the next tap once it has handled the camera's reply.
        assertTrue(CameraHost.idleUntil(() -> !device.isSettingMenuItem, 10));

        row(system, R.id.item_title_dv, "WiFi").findViewById(R.id.item_real_dv).performClick();
        // A longer limit is used here, as the dialog opens only after the camera's Wi-Fi settings
        // have been read.
        assertTrue(CameraHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etSSID) != null, 20));
        Dialog wifi = ShadowDialog.getLatestDialog();
        // The dialog shows YUTU while the SSID checked below carries a suffix after an underscore,
        // so only the name part is edited.
        assertEquals("YUTU", ((EditText) wifi.findViewById(R.id.etSSID)).getText().toString());
        ((EditText) wifi.findViewById(R.id.etSSID)).setText("CAMX");
        ((EditText) wifi.findViewById(R.id.etPassword)).setText("0987654321");
        wifi.findViewById(R.id.btnDialogApply).performClick();
        // Only the start is checked: the camera's SSID keeps a suffix after the typed CAMX.
        assertTrue(CameraHost.idleUntil(() -> camera.state().wifi()[0].startsWith("CAMX_"), 10));
        assertEquals("0987654321", camera.state().wifi()[1]);
        // a camera name without the "_1234" suffix is sent as typed
        camera.state().setWifi(null, "CAMX", null);
        assertTrue(CameraHost.idleUntil(() -> !device.isSettingMenuItem, 10));
        row(system, R.id.item_title_dv, "WiFi").findViewById(R.id.item_real_dv).performClick();
        // The new dialog must be a different object from the first, or the stale dialog would pass
        // the wait.
        assertTrue(CameraHost.idleUntil(() -> ShadowDialog.getLatestDialog() != wifi
                && ShadowDialog.getLatestDialog().findViewById(R.id.etSSID) != null, 20));
        Dialog plain = ShadowDialog.getLatestDialog();
        assertEquals("CAMX", ((EditText) plain.findViewById(R.id.etSSID)).getText().toString());
        ((EditText) plain.findViewById(R.id.etSSID)).setText("CAMY");
        plain.findViewById(R.id.btnDialogApply).performClick();
        // An exact match: with no suffix on the camera, nothing is appended to CAMY.
        assertTrue(CameraHost.idleUntil(() -> "CAMY".equals(camera.state().wifi()[0]), 10));

        File card = new File(camera.mediaDir(), "DCIM/100MEDIA");
        row(system, R.id.item_title_dv, "Format SD").findViewById(R.id.item_real_dv).performClick();
        confirm();
        // Formatting empties the camera's media folder.
        assertTrue(CameraHost.idleUntil(() -> card.list().length == 0, 10));

        row(system, R.id.item_title_dv, "Factory Reset").findViewById(R.id.item_real_dv).performClick();
        confirm();
        // Reset must undo the two changes made above: 4K30 returns to 1080P30 and 60Hz to 50Hz.
        assertTrue(CameraHost.idleUntil(() -> "1080P30".equals(camera.state().parameter("Normal Video", "Resolution"))
                && "50Hz".equals(camera.state().parameter("System", "Light Frequency")), 10));
    }

    /** The row of a settings list whose title is the given text, once the list shows it. */
    private static View row(RecyclerView list, int titleId, String title) throws InterruptedException {
        View[] found = new View[1];
        assertTrue(title, CameraHost.idleUntil(() -> {
            // RecyclerView binds rows only during layout, so each poll lays the list out; a height
            // of 4000 px leaves room for rows far down the list.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(titleId);
                if (text != null && title.contentEquals(text.getText())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 10));
        return found[0];
    }

    /**
     * Only children that are laid out are searched, and a missing row gives null, so
     * "4K30".equals(...) stays false and the caller keeps polling.
     */
    private static String valueOf(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.contentEquals(((TextView) child.findViewById(R.id.item_title)).getText())) {
                return ((TextView) child.findViewById(R.id.item_value_text)).getText().toString();
            }
        }
        return null;
    }

    /** Chooses an option in the settings' option dialog. */
    private static void pick(String option) throws InterruptedException {
        assertTrue(CameraHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShowItemDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10));
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.ListView01);
        for (int i = 0; i < options.getCount(); i++) {
            // Each option is a map whose ItemTitle entry holds the text shown in the list.
            if (option.equals(((java.util.Map<?, ?>) options.getItemAtPosition(i)).get("ItemTitle"))) {
                // No view is passed; the list's item click listener gets the position alone.
                options.performItemClick(null, i, i);
                return;
            }
        }
        // The requested option is not in the dialog, so the test fails here with its name.
        throw new AssertionError(option + " not offered");
    }

    /** Confirms the camera operation's dialog (CustomDialog's OK button). */
    private static void confirm() throws InterruptedException {
        // A waiting dialog may be showing first; the wait holds until the showing dialog has the
        // OK button.
        assertTrue(CameraHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK01) != null, 5));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK01).performClick();
    }
}
