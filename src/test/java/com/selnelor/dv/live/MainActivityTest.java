/*
 * Exercises the HiSilicon live view against three camera protocol types, driving its bars, popup
 * menus and shutter button. Each test enters the view as a user does through enter. enter connects
 * the camera, waits for the home screen to show it connected, builds MainActivity from the intent
 * the home started, and builds and starts each service the live view started. tearDown destroys
 * the activity, then those services, then the camera. Results are checked on both sides: the
 * camera's state and card files, and the app's G.dv fields and the live view's text.
 */
package com.selnelor.dv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.ralrovo.ui.playback.SSPlaybackActivity;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.filebrowser.Hi3518PriviewImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.camera.CameraStandIn;

/** The HiSilicon live view, entered from the home's camera card, driving the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set in enter and stopped last in tearDown.
     */
    private CameraStandIn camera;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The services the live view asked to start. Robolectric does not run them by itself, so enter
     * builds each one and tearDown destroys it.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * The camera's DCIM/100MEDIA folder, set in enter; count reads it.
     */
    private File card;

    @After
    public void tearDown() {
        // Each test calls enter, so controller and camera are set by the time this runs.
        controller.pause().stop().destroy();
        services.forEach(ServiceController::destroy);
        camera.stop();
    }

    @Test
    public void oldProtocolBarModesPhotoAndRecording() throws Exception {
        MainActivity live = enter("hi", false);
        // Waits for the storage text and the battery drawable's level 85 together; both come from
        // what the camera reports.
        assertTrue(CameraHost.idleUntil(() -> "0.0G/29.7G".equals(text(live, R.id.tvStorageAvailable))
                && 85 == ((ImageView) view(live, R.id.ivBatteryCapacity)).getDrawable().getLevel(), 10)); // the battery comes after the card

        // Photo mode first: one shutter press must add exactly one .JPG to the card.
        pickMode(live, R.id.slaveModePhotoSingle);
        int photos = count(".JPG");
        view(live, R.id.ivCommand).performClick();
        assertTrue(CameraHost.idleUntil(() -> count(".JPG") == photos + 1, 10));

        pickMode(live, R.id.slaveModeVideoNormal);
        int videos = count(".MP4");
        view(live, R.id.ivCommand).performClick();
        // The timer text shows that recording runs in the app, and isWorking shows it on the
        // camera.
        assertTrue(CameraHost.idleUntil(() -> "00:00:02".equals(text(live, R.id.tvRecordTime)), 10));
        assertTrue(camera.state().isWorking());
        view(live, R.id.ivCommand).performClick();
        // Stopping waits up to 20 s for the camera to go idle and for the new .MP4 to appear; only
        // then is the timer expected to hide.
        assertTrue(CameraHost.idleUntil(() -> !camera.state().isWorking() && count(".MP4") == videos + 1, 20));
        assertTrue(CameraHost.idleUntil(() -> view(live, R.id.tvRecordTime).getVisibility() != View.VISIBLE, 5));
    }

    @Test
    public void oldProtocolCaptureMenusAndCameraStatusSwitch() throws Exception {
        MainActivity live = enter("hi", true);
        // menus and settings are parallel arrays. Entry i pairs a mode row and the capture row to
        // click with the camera setting (group, key) that must then read 10.
        int[][] menus = {{R.id.slaveModeMultiBurst, R.id.layoutRowBurst_1_10}, {R.id.slaveModePhotoTimer, R.id.layoutRowTime_10},
                {R.id.slaveModeMultiTimelapse, R.id.layoutRowTime_10}, {R.id.slaveModeVideoTimelapse, R.id.layoutRowTimelapse_10}};
        String[][] settings = {{"burstinfo", "count"}, {"timerinfo", "time"}, {"timelapseinfo", "time"}, {"recordtimelapseinfo", "time"}};
        for (int i = 0; i < menus.length; i++) {
            pickMode(live, menus[i][0]);
            View row = null;
            // Up to three tries. The menu can open before the camera's values are read and show
            // the row hidden, so it is reopened until the row is visible.
            for (int attempt = 0; attempt < 3 && (row == null || row.getVisibility() != View.VISIBLE); attempt++) {
                view(live, R.id.layoutSetCapture).performClick();  // the rows the camera offers show once its values are read
                // shown is a final copy for the lambda, because row changes between attempts.
                View shown = row = latestPopup().getContentView().findViewById(menus[i][1]);
                CameraHost.idleUntil(() -> shown.getVisibility() == View.VISIBLE, 3);
            }
            assertEquals(View.VISIBLE, row.getVisibility());
            row.performClick();
            String[] key = settings[i];
            // key[0] names the setting group in the failure message.
            assertTrue(key[0], CameraHost.idleUntil(() -> "10".equals(camera.state().settingValue(key[0], key[1])), 5));
            assertTrue(CameraHost.idleUntil(() -> text(live, R.id.tvCaptureInfo).contains("10"), 3));
        }
        // Picking Video Slow and reopening the mode menu checks that the menu's mark follows the
        // camera's current mode.
        pickMode(live, R.id.slaveModeVideoSlow); // the menu marks the camera's mode when it opens again
        view(live, R.id.layoutSetMode).performClick();
        assertEquals(View.VISIBLE, latestPopup().getContentView().findViewById(R.id.ivMarkVideoSlow).getVisibility());
        latestPopup().dismiss();

        View status = view(live, R.id.camera_status_image);
        assertTrue(CameraHost.idleUntil(() -> status.getVisibility() == View.VISIBLE, 8));
        status.performClick();
        // Both the camera and the app's G.dv.cameraStatus must read 2 after the click.
        assertTrue(CameraHost.idleUntil(() -> camera.state().cameraStatus() == 2 && G.dv.cameraStatus.getStatus() == 2, 5));
    }

    @Test
    public void syncMessagesSleepWakeAndLosingTheWifi() throws Exception {
        MainActivity live = enter("hi", false);
        assertTrue(CameraHost.idleUntil(() -> G.dv.sdCardInfo != null, 10));
        // Changes made on the camera side reach the app as sync messages, so each check waits for
        // the live view to react.
        camera.state().startRecord();  // the camera's own button
        assertTrue(CameraHost.idleUntil(() -> "00:00:01".equals(text(live, R.id.tvRecordTime)), 10));
        camera.state().stopRecord();
        assertTrue(CameraHost.idleUntil(() -> view(live, R.id.tvRecordTime).getVisibility() != View.VISIBLE, 10));
        camera.state().setSdPresent(false);
        assertTrue(CameraHost.idleUntil(() -> view(live, R.id.tvStorageAvailable).getVisibility() != View.VISIBLE, 10));
        view(live, R.id.ivCommand).performClick();
        // With no card present, the shutter press shows the no_sd_card toast.
        assertEquals(live.getString(R.string.no_sd_card), ShadowToast.getTextOfLatestToast());

        view(live, R.id.ivPower).performClick();
        assertTrue(CameraHost.idleUntil(() -> camera.state().isSleeping(), 5));
        assertEquals(View.VISIBLE, view(live, R.id.viewCoverOnPowerOff).getVisibility());
        CameraHost.idleUntil(() -> false, 3.1);  // the power button ignores clicks for 3 s
        view(live, R.id.ivPower).performClick();
        // Waking is complete only when both the camera and G.dv.isSleeping have cleared, which may
        // take up to 15 s.
        assertTrue(CameraHost.idleUntil(() -> !camera.state().isSleeping() && !G.dv.isSleeping, 15));
        assertTrue(CameraHost.idleUntil(() -> view(live, R.id.viewCoverOnPowerOff).getVisibility() != View.VISIBLE, 3));

        CameraHost.loseWifi();
        // Losing the wifi finishes the live view and starts the home screen again.
        assertTrue(CameraHost.idleUntil(live::isFinishing, 5));
        assertEquals(HomeNewActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newProtocolModesShutterMenusAndFiles() throws Exception {
        MainActivity live = enter("newapp", false);
        assertTrue(CameraHost.idleUntil(() -> "0.0G/29.7G".equals(text(live, R.id.tvStorageAvailable)), 10));
        // The new protocol picks named modes from a tabbed list rather than from rows tagged with
        // mode numbers.
        pickNamedMode(live, "Normal Photo");
        int photos = count(".JPG");
        view(live, R.id.ivCommand).performClick();
        assertTrue(CameraHost.idleUntil(() -> count(".JPG") == photos + 1, 10));

        pickNamedMode(live, "Normal Video");
        int videos = count(".MP4");
        view(live, R.id.ivCommand).performClick();
        assertTrue(CameraHost.idleUntil(() -> "00:00:01".equals(text(live, R.id.tvRecordTime)), 10));
        view(live, R.id.ivCommand).performClick();
        assertTrue(CameraHost.idleUntil(() -> !camera.state().isWorking() && count(".MP4") == videos + 1, 20));

        pickNamedMode(live, "Burst Photo");
        // Burst Photo's count shows as 3P/1S before the capture menu changes it to 10P/1S. The
        // camera then stores that value under its Number parameter.
        assertTrue(CameraHost.idleUntil(() -> "3P/1S".equals(text(live, R.id.tvCaptureInfo)), 5));
        openAndClick(live, R.id.layoutSetCapture, 0, R.id.recycler_pop, R.id.item_recy_itemname, "10P/1S", R.id.item_relat);
        assertTrue(CameraHost.idleUntil(() -> "10P/1S".equals(camera.state().parameter("Burst Photo", "Number")), 5));

        view(live, R.id.ivBrowseFile).performClick();
        // For this camera type the browse button starts SSPlaybackActivity, while for hi3518ev300
        // it starts Hi3518PriviewImageActivity.
        assertEquals(SSPlaybackActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hi3518ev300OpensItsOwnFileBrowser() throws Exception {
        MainActivity live = enter("hi3518ev300", false);
        view(live, R.id.ivBrowseFile).performClick();
        assertEquals(Hi3518PriviewImageActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    /** The user's way in: the home finds the camera, its card's "Enter camera" starts the live view. */
    private MainActivity enter(String type, boolean drive) throws Exception {
        camera = CameraHost.connect(type);
        // drive is set on the camera's state before the app connects.
        camera.state().setDrive(drive);
        card = new File(camera.mediaDir(), "DCIM/100MEDIA");
        CameraHost.obtainAddress("127.0.0.2");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        // The wifi is announced only after the home is built, so the home sees the camera appear
        // and shows the connected text.
        CameraHost.announceWifi();
        String connected = home.getString(R.string.connected_camera_1);
        assertTrue(CameraHost.idleUntil(() -> connected.contentEquals(((TextView) home.findViewById(R.id.connect_state)).getText()), 10));
        home.findViewById(R.id.enter_camera_btn).performClick();
        Intent[] started = new Intent[1];
        // The live view starts from the home's card, so its intent is polled for up to 10 s while
        // the looper runs.
        assertTrue(CameraHost.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null, 10));
        controller = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        // Drains every service start the live view requested. Each is built from the class named
        // in its intent and run through create, then startCommand with flags 0 and start id 1, and
        // kept for tearDown.
        for (Intent intent; (intent = shadowOf(controller.get()).getNextStartedService()) != null; ) {  // the system runs them
            services.add(Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1));
        }
        return controller.get();
    }

    private void pickMode(MainActivity live, int row) throws Exception {
        view(live, R.id.layoutSetMode).performClick();
        View item = latestPopup().getContentView().findViewById(row);
        // Each mode row carries its mode number as its tag. That number must then match both
        // G.dv.Nomode and the camera's old work mode.
        int mode = (int) item.getTag();
        item.performClick();
        assertTrue(CameraHost.idleUntil(() -> G.dv.Nomode == mode && camera.state().oldWorkMode() == mode, 8));
    }

    private void pickNamedMode(MainActivity live, String mode) throws Exception {
        // The tab follows the name: "Burst Photo" contains Photo and opens the photo tab, while
        // "Normal Video" opens the video tab.
        int tab = mode.contains("Photo") ? R.id.tvMasterModePhoto : R.id.tvMasterModeVideo;
        PopupWindow popup = openAndClick(live, R.id.layoutSetMode, tab, R.id.item_recycler, R.id.item_title, mode, R.id.item_linear);
        // The pick is done when camera and app agree on the mode and the popup has closed.
        assertTrue(CameraHost.idleUntil(() -> mode.equals(camera.state().curMode()) && mode.equals(G.dv.Strmode) && !popup.isShowing(), 10));
    }

    /** Opens a menu, clicks the row with this label; again when a sync message closed the menu first (as it closes menus). */
    private static PopupWindow openAndClick(MainActivity live, int opener, int tab, int listId, int labelId, String label,
                                            int clickId) throws Exception {
        // Three tries. Each waits up to 3 s for the list to fill, scanning its rows for the label
        // and keeping that row's clickable child.
        for (int attempt = 0; attempt < 3; attempt++) {
            view(live, opener).performClick();
            PopupWindow popup = latestPopup();
            // A tab of 0 means the menu has no tabs, as with the capture menu.
            if (tab != 0) {
                popup.getContentView().findViewById(tab).performClick();
            }
            ViewGroup list = popup.getContentView().findViewById(listId);
            View[] hit = new View[1];
            CameraHost.idleUntil(() -> {
                for (int i = 0; i < list.getChildCount() && hit[0] == null; i++) {
                    // contentEquals compares the label with the row text whatever CharSequence
                    // type the text is.
                    hit[0] = label.contentEquals(((TextView) list.getChildAt(i).findViewById(labelId)).getText())
                            ? list.getChildAt(i).findViewById(clickId) : null;
                }
                return hit[0] != null;
            }, 3);
            // No hit means the menu closed or never filled, so the loop opens it again.
            if (hit[0] != null) {
                hit[0].performClick();
                return popup;
            }
        }
        // After three misses the test fails, naming the label.
        throw new AssertionError("no row " + label);
    }

    /** Files of this kind on the stand-in's card. */
    private int count(String suffix) {
        // Counts names by suffix, e.g. a card with two .JPG files gives 2 for ".JPG".
        return card.list((dir, name) -> name.endsWith(suffix)).length;
    }

    private static PopupWindow latestPopup() {
        // Robolectric keeps the popup shown last, which is the menu just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The bars of the layout that matches the orientation (both orientations' layouts hold the same ids). */
    private static View view(MainActivity live, int id) {
        // Every lookup goes through layoutFragPort, the portrait layout.
        return live.findViewById(R.id.layoutFragPort).findViewById(id);
    }

    private static String text(MainActivity live, int id) {
        return ((TextView) view(live, id)).getText().toString();
    }
}
