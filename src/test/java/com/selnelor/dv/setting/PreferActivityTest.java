/*
 * Opens PreferActivity the way a user does, from home through the live view's settings button, and
 * checks its rows against the state of the camera CameraHost connects. The first test reads the
 * current resolution, sets 720P60 through the video group dialog and its option list, formats the
 * card, restores defaults, sets the time and opens name editing. The second removes the card and
 * puts the camera to sleep, so format is refused and a failed set leaves both summary and camera
 * unchanged. Rows are tapped by finding their Preference in a ListView's adapter, because nested
 * screens appear as dialogs with lists of their own.
 */
package com.selnelor.dv.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.selnelor.dv.biz.Common;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.ui.ModifyWifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Objects;

/** The old-protocol camera settings, opened from the live view's settings button. */
@RunWith(RobolectricTestRunner.class)
public class PreferActivityTest extends CameraTest {
    @Test
    public void showsTheCameraValuesSetsOneAndFormatsResetsAndSetsTheTime() throws Exception {
        camera = CameraHost.connect("hi");
        PreferActivity prefer = openFromTheLiveView(Common.SdCardInfo.SD_OK);
        PreferenceFragment fragment = (PreferenceFragment) prefer.getFragmentManager().findFragmentById(android.R.id.content);
        Preference resolution = fragment.findPreference("key_mode_video_normal_resolution");
        // The summary only reads 1080P30 once the camera's values have arrived, so the test waits
        // for it before doing anything else.
        assertTrue(CameraHost.idleUntil(() -> "1080P30".equals(String.valueOf(resolution.getSummary())), 10));
        assertEquals(prefer.getString(R.string.looptype_1), String.valueOf(fragment.findPreference("key_mode_video_loop_type").getSummary()));

        // video modes > normal video resolution > 720P60
        click(rootList(fragment), fragment.findPreference("key_master_mode_video_group"));
        // The video group is a nested PreferenceScreen shown as a dialog, and its own
        // android.R.id.list holds the resolution row.
        click((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), resolution);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.ListView01);
        // Position 3 of the ListView01 options is the 720P60 entry, as the summary check below
        // confirms.
        options.performItemClick(null, 3, 3);
        assertTrue(CameraHost.idleUntil(() -> "720P60".equals(String.valueOf(resolution.getSummary())), 10));
        // The new value must reach the camera's own state, not just the summary.
        assertEquals("720P60", camera.state().oldParameter(20, 0));

        File card = new File(camera.mediaDir(), "DCIM/100MEDIA");
        // The card must hold files before formatting, so that the empty folder afterwards shows
        // the format ran.
        assertTrue(Objects.requireNonNull(card.list()).length > 0);
        confirm(fragment, "format_sd_card");
        assertTrue(CameraHost.idleUntil(() -> Objects.requireNonNull(card.list()).length == 0, 10));
        assertTrue(CameraHost.idleUntil(() -> prefer.getString(R.string.operation_success).equals(ShadowToast.getTextOfLatestToast()), 5));

        confirm(fragment, "restore_settings");
        // Restoring the defaults brings the camera's resolution back from the 720P60 set above to
        // 1080P30.
        assertTrue(CameraHost.idleUntil(() -> "1080P30".equals(camera.state().oldParameter(20, 0)), 10));

        // The camera clock is moved to a known older time, so a change of its year after
        // confirming set_datetime shows the phone's time was sent.
        camera.state().setSystemTime("20200101000000");
        confirm(fragment, "set_datetime");
        assertTrue(CameraHost.idleUntil(() -> !camera.state().cameraTime().startsWith("2020"), 10));

        click(rootList(fragment), fragment.findPreference("modify_dv_name"));
        // This row opens no dialog; it starts ModifyWifiActivity.
        assertEquals(ModifyWifiActivity.class.getName(), shadowOf(prefer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutACardFormatIsRefusedAndASleepingCameraKeepsTheOldValue() throws Exception {
        camera = CameraHost.connect("hi");
        // With the card removed before the live view reads it, openFromTheLiveView waits for
        // SD_NONE instead of SD_OK.
        camera.state().setSdPresent(false);
        PreferActivity prefer = openFromTheLiveView(Common.SdCardInfo.SD_NONE);
        PreferenceFragment fragment = (PreferenceFragment) prefer.getFragmentManager().findFragmentById(android.R.id.content);
        Preference resolution = fragment.findPreference("key_mode_video_normal_resolution");
        assertTrue(CameraHost.idleUntil(() -> "1080P30".equals(String.valueOf(resolution.getSummary())), 10));

        // The latest dialog is noted first, so the check below shows that tapping format opened no
        // new dialog and only toasted.
        Dialog before = ShadowDialog.getLatestDialog();
        click(rootList(fragment), fragment.findPreference("format_sd_card"));
        assertEquals(prefer.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());

        // A sleeping camera fails the set: the toast reports failure, and both the summary and the
        // camera keep 1080P30.
        camera.state().sleep();
        click(rootList(fragment), fragment.findPreference("key_master_mode_video_group"));
        click((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), resolution);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListView01)).performItemClick(null, 3, 3);
        assertTrue(CameraHost.idleUntil(() -> prefer.getString(R.string.operation_failed).equals(ShadowToast.getTextOfLatestToast()), 10));
        assertEquals("1080P30", String.valueOf(resolution.getSummary()));
        assertEquals("1080P30", camera.state().oldParameter(20, 0));
    }

    /** Home, camera card, live view (once it has read the card state), settings button. */
    private static PreferActivity openFromTheLiveView(int sdState) throws Exception {
        // Each step waits on the one before: the enter button is clicked after the camera has an
        // address, and settings are opened only once G.dv reports the expected card state and a
        // device name.
        HomeNewActivity home = CameraHost.startHomeAndFindCamera();
        CameraHost.obtainAddress("127.0.0.2");
        home.findViewById(R.id.enter_camera_btn).performClick();
        Intent[] started = new Intent[1];
        // started[0] is set inside the lambda on each poll; the first non-null Intent is the live
        // view's.
        assertTrue(CameraHost.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null, 10));
        ActivityController<MainActivity> liveView = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        MainActivity live = liveView.get();
        assertTrue(CameraHost.idleUntil(() -> G.dv.sdCardInfo != null && G.dv.sdCardInfo.sdState == sdState && G.dv.deviceAttr.name != null, 10));
        live.findViewById(R.id.layoutFragPort).findViewById(R.id.ivSettings).performClick();
        liveView.pause().stop(); // covered by the settings
        Intent settings = shadowOf(live).getNextStartedActivity();
        assertEquals(PreferActivity.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(PreferActivity.class, settings).setup().get();
    }

    /** Taps the item and the OK of its confirmation dialog. */
    private static void confirm(PreferenceFragment fragment, String key) {
        click(rootList(fragment), fragment.findPreference(key));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with a clear assertion if the tap opened no confirmation dialog, before
        // findViewById on null would throw.
        assertNotNull(dialog);
        dialog.findViewById(R.id.btnDialogOK01).performClick();
    }

    private static ListView rootList(PreferenceFragment fragment) {
        return fragment.getView().findViewById(android.R.id.list);
    }

    private static void click(ListView list, Preference preference) {
        // Matches the row whose adapter item is this very Preference object (identity, not
        // equals), clicks that position and idles the main looper so the dialogs and toasts it
        // posts appear; a preference missing from the list fails the test with its key.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("not listed: " + preference.getKey());
    }
}
