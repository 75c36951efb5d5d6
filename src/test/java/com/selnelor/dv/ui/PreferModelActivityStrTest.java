/*
 * Checks the NewAPP settings against a simulated camera. The mode menu and the System menu list
 * rows, each with a title and a value view. Choices are made through a list dialog, a switch row
 * is toggled by clicking it, and each change is confirmed on the camera's stored parameters. The
 * helpers read rows by index among the RecyclerView's laid-out children. value yields null for a
 * row whose value view is not a TextView, such as a switch.
 */
package com.selnelor.dv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The NewAPP settings: the current mode's menu and, behind "device settings", the System menu. */
@RunWith(RobolectricTestRunner.class)
public class PreferModelActivityStrTest extends CameraTest {
    @Test
    public void listsTheMenusWithTheirValuesSetsAChoiceAndTogglesASwitch() throws Exception {
        camera = CameraHost.connect("newapp");
        CameraHost.startHomeAndFindCamera();

        // The screen's mode label comes from what this loads, so it must run before the activity
        // is built.
        G.dv.loadRemotePreferences(); // what the live view does first: the camera's current mode

        PreferModelActivityStr model = Robolectric.buildActivity(PreferModelActivityStr.class).setup().get();
        assertEquals("Normal Video", ((TextView) model.findViewById(R.id.mode_set_tv)).getText().toString());
        RecyclerView modeRows = model.findViewById(R.id.amba_work_recy_model);
        // The Normal Video menu is expected to have exactly three rows.
        assertTrue(CameraHost.idleUntil(() -> modeRows.getChildCount() == 3, 10));
        assertEquals("Resolution", title(modeRows, 0));
        assertEquals("1080P30", value(modeRows, 0));
        assertEquals("Wide", value(modeRows, 2));

        modeRows.getChildAt(0).performClick();
        assertTrue(CameraHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10));
        // Choosing 720P120 updates both the row's shown value and the camera's Resolution under
        // Normal Video.
        choose(ShadowDialog.getLatestDialog(), "720P120");
        assertTrue(CameraHost.idleUntil(() -> "720P120".equals(value(modeRows, 0)), 10));
        assertEquals("720P120", camera.state().parameter("Normal Video", "Resolution"));

        model.findViewById(R.id.device_set_tv).performClick();
        // The intent from the device settings link is used to build the System screen, so whatever
        // it carries reaches that screen.
        Intent next = shadowOf(model).getNextStartedActivity();
        PreferDeviceActivityStr device = Robolectric.buildActivity(PreferDeviceActivityStr.class, next).setup().get();
        RecyclerView systemRows = device.findViewById(R.id.recy_device);
        assertTrue(CameraHost.idleUntil(() -> systemRows.getChildCount() > 2, 10));
        // Rows are looked up by title instead of by a fixed position.
        int keyTone = row(systemRows, "Key Tone");
        assertTrue(valueView(systemRows, keyTone) instanceof WeChatSwitchButton);
        systemRows.getChildAt(keyTone).performClick();
        assertTrue(CameraHost.idleUntil(() -> "OFF".equals(camera.state().parameter("System", "Key Tone")), 10));

        int powerOff = row(systemRows, "Auto Power Off");
        assertEquals("OFF", value(systemRows, powerOff));
        systemRows.getChildAt(powerOff).performClick();
        // The wait also requires the ListView, so a dialog without the option list does not count
        // as the chooser.
        assertTrue(CameraHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ListView01) != null, 10));
        choose(ShadowDialog.getLatestDialog(), "3MIN");
        assertTrue(CameraHost.idleUntil(() -> "3MIN".equals(value(systemRows, powerOff)), 10));
        assertEquals("3MIN", camera.state().parameter("System", "Auto Power Off"));
    }

    private static void choose(Dialog dialog, String option) {
        // Matches an option when the item's text contains "ItemTitle=" followed by the label, so
        // "3MIN" would also match a label such as "3MIN30S". It clicks the first match by position
        // with no view and throws AssertionError when none matches.
        ListView options = dialog.findViewById(R.id.ListView01);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (options.getAdapter().getItem(i).toString().contains("ItemTitle=" + option)) {
                options.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    private static int row(RecyclerView rows, String title) {
        // Returns the index of the first laid-out row whose title equals the given one exactly, or
        // throws AssertionError.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(title(rows, i))) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String title(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.item_prefer_title)).getText().toString();
    }

    private static View valueView(RecyclerView rows, int i) {
        // The value slot is a container; its first child is the control, null when the slot is
        // empty.
        ViewGroup value = rows.getChildAt(i).findViewById(R.id.item_prefer_value);
        return value.getChildCount() == 0 ? null : value.getChildAt(0);
    }

    private static String value(RecyclerView rows, int i) {
        // A child that is not laid out yet gives null rather than an exception, so polling on it
        // simply keeps waiting.
        View view = rows.getChildAt(i) == null ? null : valueView(rows, i);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
