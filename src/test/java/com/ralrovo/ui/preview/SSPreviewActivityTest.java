/*
 * Tests SSPreviewActivity, the older preview, started without extras after SSScreens.connectHome.
 * It must show the camera's resolution, start and stop a recording with its command button, switch
 * to Burst Photo, and change the burst count through the capture button's popup. SSMessageService
 * binds are served through CameraHost.serveBinds before the camera connects; @After calls
 * SSScreens.leaveCamera and then destroys that service controller.
 */
package com.ralrovo.ui.preview;

import static com.ralrovo.ui.preview.SSScreens.clickInPopup;
import static com.ralrovo.ui.preview.SSScreens.count;
import static com.ralrovo.ui.preview.SSScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.ralrovo.SSMessageService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import standin.camera.CameraStandIn;

/** The older preview screen, started by intent once the home has found the camera. */
@RunWith(RobolectricTestRunner.class)
public class SSPreviewActivityTest {
    private CameraStandIn camera;
    private ServiceController<SSMessageService> pushes;

    @After
    public void stop() throws Exception {
        SSScreens.leaveCamera(camera);
        pushes.destroy();
    }

    @Test
    public void olderPreviewShowsRecordsAndSetsModeAndFastSetting() throws Exception {
        pushes = CameraHost.serveBinds(SSMessageService.class);
        camera = CameraHost.connect("ssc8838");
        SSScreens.connectHome();
        SSPreviewActivity preview = Robolectric.buildActivity(SSPreviewActivity.class).setup().get();
        // The freshly started preview must show 1080P30 within 5 seconds.
        assertTrue(CameraHost.idleUntil(() -> shows(preview, R.id.ss_preview_port_resolution, "1080P30"), 5));

        File normal = new File(camera.mediaDir(), "Normal");
        // The pattern takes names with a digit right before .MP4; this count is the baseline for
        // the one-more check after stopping.
        int videos = count(normal, "\\d\\.MP4");
        ImageView command = preview.findViewById(R.id.ss_preview_port_command);
        command.performClick();
        // Both the camera's recording state and the button's drawable, compared by resource id,
        // must change.
        assertTrue(CameraHost.idleUntil(() -> camera.state().isWorking()
                && shadowOf(command.getDrawable()).getCreatedFromResId() == R.drawable.selector_record_stop, 5));
        assertTrue(CameraHost.idleUntil(() -> shows(preview, R.id.ss_preview_port_record_time, "00:00:02"), 8)); // pushed start: the timer runs
        command.performClick();
        // Stopping must add exactly one video, put the start drawable back and hide the timer bar.
        assertTrue(CameraHost.idleUntil(() -> count(normal, "\\d\\.MP4") == videos + 1
                && shadowOf(command.getDrawable()).getCreatedFromResId() == R.drawable.selector_record_start
                && preview.findViewById(R.id.ss_preview_port_record_time_bar).getVisibility() == View.GONE, 8));

        preview.findViewById(R.id.ss_preview_port_set_mode).performClick();
        SSScreens.latestPopup().findViewById(R.id.layout_ss_mode_select_popup_photo).performClick();
        assertTrue(clickInPopup("Burst Photo"));
        // Burst Photo shows 3P/1S at first, the value the capture popup then changes.
        assertTrue(CameraHost.idleUntil(() -> shows(preview, R.id.ss_preview_port_info, "3P/1S"), 5));
        assertEquals("Burst Photo", camera.state().curMode());
        preview.findViewById(R.id.ss_preview_port_capture).performClick();
        assertTrue(clickInPopup("10P/1S"));
        // The change must reach both the camera's Burst Photo Number parameter and the info text.
        assertTrue(CameraHost.idleUntil(() -> "10P/1S".equals(camera.state().parameter("Burst Photo", "Number"))
                && shows(preview, R.id.ss_preview_port_info, "10P/1S"), 5));
    }
}
