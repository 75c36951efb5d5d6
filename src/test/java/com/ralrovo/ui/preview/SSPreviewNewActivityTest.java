/*
 * Drives SSPreviewNewActivity, opened through SSScreens.openFromHome, against cameras of types
 * ssc8838, h75n and ssc8826. The tests cover the status display, recording, mode and capture
 * settings, the self-timer countdown, card removal, and controls that are refused without a card
 * or during a recording. Each test connects its camera, may set its card through camera.state(),
 * then polls with CameraHost.idleUntil until the screen and the camera agree. @Before serves
 * SSMessageService binds; @After calls leaveCamera and destroys that service.
 */
package com.ralrovo.ui.preview;

import static com.ralrovo.ui.preview.SSScreens.clickInPopup;
import static com.ralrovo.ui.preview.SSScreens.count;
import static com.ralrovo.ui.preview.SSScreens.latestPopup;
import static com.ralrovo.ui.preview.SSScreens.leaveCamera;
import static com.ralrovo.ui.preview.SSScreens.openFromHome;
import static com.ralrovo.ui.preview.SSScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.ralrovo.SSMessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.camera.CameraStandIn;

/** The SigmaStar / Amba live preview opened from the home's camera card, driven against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SSPreviewNewActivityTest {
    private CameraStandIn camera;
    private ServiceController<SSMessageService> pushes;

    @Before
    public void phoneListensForPushes() {
        // Started before each test's camera connects and its preview opens.
        pushes = CameraHost.serveBinds(SSMessageService.class);
    }

    @After
    public void stop() throws Exception {
        leaveCamera(camera);
        pushes.destroy();
    }

    @Test
    public void theCardOpensThePreviewThatShowsAndDrivesTheSigmaStarCamera() throws Exception {
        camera = CameraHost.connect("ssc8838");
        // 20480 MB of card is expected below as 20.0G total, matching 20480 / 1024.
        camera.state().setSdTotalMb(20480);
        // The check below also requires the battery icon's drawable level to equal the camera's
        // battery value.
        SSPreviewNewActivity preview = openFromHome().get();
        // the resolution, card and battery answers may come in any order
        assertTrue(CameraHost.idleUntil(() -> shows(preview, R.id.tvResolution, "1080P30")
                && shows(preview, R.id.tvStorageAvailable, "0.0G/20.0G")
                && camera.state().battery() == ((ImageView) preview.findViewById(R.id.ivBatteryCapacity)).getDrawable().getLevel(), 5));

        File normal = new File(camera.mediaDir(), "Normal");
        int videos = count(normal, "\\d\\.MP4");
        preview.findViewById(R.id.ivCommand).performClick();
        // Recording must be confirmed both on the camera and by the timer reaching 00:00:02,
        // within 8 seconds.
        assertTrue(CameraHost.idleUntil(() -> camera.state().isWorking() && shows(preview, R.id.tvRecordTime, "00:00:02"), 8));
        preview.findViewById(R.id.ivCommand).performClick();
        // Stopping hides the timer bar and leaves exactly one more video in Normal.
        assertTrue(CameraHost.idleUntil(() -> preview.findViewById(R.id.layoutRecordTimeBar).getVisibility() == View.GONE
                && count(normal, "\\d\\.MP4") == videos + 1, 8));

        preview.findViewById(R.id.layoutSetMode).performClick();
        latestPopup().findViewById(R.id.layout_ss_mode_select_popup_photo).performClick();
        assertTrue(clickInPopup("Burst Photo"));
        // Burst Photo's first value, 3P/1S, is shown before it is changed to 10P/1S.
        assertTrue(CameraHost.idleUntil(() -> shows(preview, R.id.tvCaptureInfo, "3P/1S"), 5));
        preview.findViewById(R.id.layoutSetCapture).performClick();
        assertTrue(clickInPopup("10P/1S"));
        assertTrue(CameraHost.idleUntil(() -> "10P/1S".equals(camera.state().parameter("Burst Photo", "Number"))
                && shows(preview, R.id.tvCaptureInfo, "10P/1S"), 5));

        preview.findViewById(R.id.layoutSetMode).performClick();
        assertTrue(clickInPopup("Normal Photo"));
        // In Normal Photo, the resolution shown must be the camera's own parameter for that mode
        // rather than a fixed string.
        assertTrue(CameraHost.idleUntil(() -> "Normal Photo".equals(camera.state().curMode())
                && shows(preview, R.id.tvResolution, camera.state().parameter("Normal Photo", "Resolution"))
                && preview.findViewById(R.id.layoutSetCapture).getVisibility() == View.INVISIBLE, 5)); // no fast setting: the app is in the mode
        File photos = new File(camera.mediaDir(), "Photo");
        int jpgs = count(photos, "\\.JPG");
        preview.findViewById(R.id.ivCommand).performClick();
        // One press in Normal Photo adds exactly one JPG to the Photo directory.
        assertTrue(CameraHost.idleUntil(() -> count(photos, "\\.JPG") == jpgs + 1, 5));

        camera.state().setSdPresent(false);
        String cardOut = preview.getString(R.string.ss_sd_out);
        // Removing the card on the camera must reach the app: a card-out toast, and the storage
        // text hidden, within 10 seconds.
        assertTrue(CameraHost.idleUntil(() -> cardOut.equals(ShadowToast.getTextOfLatestToast())
                && preview.findViewById(R.id.tvStorageAvailable).getVisibility() == View.INVISIBLE, 10));
    }

    @Test
    public void h75nPreviewWorksThroughTheAmbaChannel() throws Exception {
        camera = CameraHost.connect("h75n");
        camera.state().setSdTotalMb(20480);
        SSPreviewNewActivity preview = openFromHome().get();
        // This camera gets 8 seconds for its first answers, against 5 in the other tests.
        assertTrue(CameraHost.idleUntil(() -> shows(preview, R.id.tvResolution, "1080P30")
                && shows(preview, R.id.tvStorageAvailable, "0.0G/20.0G"), 8));
        // The battery level is checked once after the wait rather than polled.
        assertEquals(camera.state().battery(), ((ImageView) preview.findViewById(R.id.ivBatteryCapacity)).getDrawable().getLevel());

        // This type keeps both videos and photos under DCIM/100MEDIA.
        File media = new File(camera.mediaDir(), "DCIM/100MEDIA");
        int videos = count(media, "\\.MP4");
        // The camera starts recording by itself; the preview must notice and run its timer.
        camera.state().startRecord();
        assertTrue(CameraHost.idleUntil(() -> shows(preview, R.id.tvRecordTime, "00:00:01"), 5));
        preview.findViewById(R.id.ivCommand).performClick();
        // The app's button stops a recording the app did not start.
        assertTrue(CameraHost.idleUntil(() -> !camera.state().isWorking() && count(media, "\\.MP4") == videos + 1
                && preview.findViewById(R.id.layoutRecordTimeBar).getVisibility() == View.GONE, 8));

        preview.findViewById(R.id.layoutSetMode).performClick();
        latestPopup().findViewById(R.id.layout_ss_mode_select_popup_photo).performClick();
        assertTrue(clickInPopup("Burst Photo"));
        assertTrue(CameraHost.idleUntil(() -> "Burst Photo".equals(camera.state().curMode())
                && shows(preview, R.id.tvResolution, camera.state().parameter("Burst Photo", "Resolution"))
                && shows(preview, R.id.tvCaptureInfo, "3P/1S"), 5));
        int jpgs = count(media, "\\.JPG");
        preview.findViewById(R.id.ivCommand).performClick();
        // One press in Burst Photo at 3P/1S adds three JPGs.
        assertTrue(CameraHost.idleUntil(() -> count(media, "\\.JPG") == jpgs + 3, 5));
    }

    @Test
    public void timingPhotoCountsDownTheCamerasSelfTimer() throws Exception {
        camera = CameraHost.connect("ssc8826");
        SSPreviewNewActivity preview = openFromHome().get();
        assertTrue(CameraHost.idleUntil(() -> shows(preview, R.id.tvResolution, "1080P30"), 5));
        preview.findViewById(R.id.layoutSetMode).performClick();
        latestPopup().findViewById(R.id.layout_ss_mode_select_popup_photo).performClick();
        assertTrue(clickInPopup("Timing Photo"));
        // Timing Photo shows a 3S delay, which the timer then counts down from.
        assertTrue(CameraHost.idleUntil(() -> shows(preview, R.id.tvCaptureInfo, "3S"), 5));
        // Kept to tell the photo taken after the countdown from any earlier one; it may be null.
        String lastPhoto = camera.state().lastPhotoPath();
        preview.findViewById(R.id.ivCommand).performClick();
        // The timer counts down, showing 00:00:03 and then 00:00:01, each within 3 seconds.
        assertTrue(CameraHost.idleUntil(() -> shows(preview, R.id.tvRecordTime, "00:00:03"), 3));
        assertTrue(CameraHost.idleUntil(() -> shows(preview, R.id.tvRecordTime, "00:00:01"), 3));
        // After the countdown, the bar hides and the camera's last photo path changes.
        assertTrue(CameraHost.idleUntil(() -> preview.findViewById(R.id.layoutRecordTimeBar).getVisibility() == View.GONE
                && camera.state().lastPhotoPath() != null && !camera.state().lastPhotoPath().equals(lastPhoto), 5));
    }

    @Test
    public void withoutCardOrWhileRecordingTheControlsAreRefused() throws Exception {
        camera = CameraHost.connect("ssc8826");
        camera.state().setSdTotalMb(20480);
        // The card is absent before the preview opens.
        camera.state().setSdPresent(false);
        ActivityController<SSPreviewNewActivity> controller = openFromHome();
        SSPreviewNewActivity preview = controller.get();
        assertTrue(CameraHost.idleUntil(() -> shows(preview, R.id.tvResolution, "1080P30"), 5));
        preview.findViewById(R.id.ivCommand).performClick();
        // The refusal toast is checked right after the click with no idling in between.
        assertEquals(preview.getString(R.string.ss_sd_out), ShadowToast.getTextOfLatestToast());
        // Gives the camera a second to start recording, which must not happen.
        CameraHost.idleUntil(() -> camera.state().isWorking(), 1);
        assertFalse(camera.state().isWorking());

        camera.state().setSdPresent(true);
        String cardIn = preview.getString(R.string.ss_sd_in);
        assertTrue(CameraHost.idleUntil(() -> cardIn.equals(ShadowToast.getTextOfLatestToast()), 5));
        // The storage text returns once the card is back.
        assertTrue(CameraHost.idleUntil(() -> shows(preview, R.id.tvStorageAvailable, "0.0G/20.0G"), 5));
        // The camera starts recording on its own, and the preview must show the timer bar.
        camera.state().startRecord();
        assertTrue(CameraHost.idleUntil(() -> preview.findViewById(R.id.layoutRecordTimeBar).getVisibility() == View.VISIBLE, 5));
        String refused = preview.getString(R.string.ss_operate_refuse);
        preview.findViewById(R.id.layoutSetMode).performClick();
        // While recording, the mode control is refused with a toast and no popup window opens.
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null);
        // Toasts are cleared so the next check sees only the toast from the settings click.
        ShadowToast.reset();
        shadowOf(preview.getMainLooper()).idle();
        preview.findViewById(R.id.ivSettings).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // The settings button is refused too, and no activity is started.
        assertTrue(shadowOf(preview).getNextStartedActivity() == null);
        shadowOf(preview.getMainLooper()).idle();
        preview.findViewById(R.id.ivCommand).performClick();
        // The command button still works during a recording and stops it.
        assertTrue(CameraHost.idleUntil(() -> !camera.state().isWorking(), 5));
    }
}
