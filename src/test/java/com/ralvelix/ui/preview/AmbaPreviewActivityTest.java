/*
 * Checks the Amba live view against the H75N camera: the status it shows, starting and stopping a
 * video, taking a photo, and the self-timed photo. connectH75n is also used by the other Amba
 * tests to reach a connected state from whatever an earlier test left behind. Every action starts
 * from a click on the live view and is confirmed by polling the camera's state or the screen with
 * CameraHost.idleUntil. choosePhotoMode opens the mode popup and lays it out by hand so that its
 * list rows exist to be clicked.
 */
package com.ralvelix.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.model.AmbaDataModel;
import com.ralvelix.ui.LanguageUtil;
import com.selnelor.dv.biz.DV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.camera.CameraStandIn;

/** The Amba live view, started by intent after the home found the H75N camera. */
@RunWith(RobolectricTestRunner.class)
public class AmbaPreviewActivityTest extends CameraTest {
    /** The home finds the H75N camera over the Amba channel and pulls its language file, as the program's start does. */
    public static CameraStandIn connectH75n() throws Exception {
        // A camera of an earlier test is gone: the phone left its Wi-Fi (the home's onLost).
        if (AmbaCmdModel.getInstance(null) != null) {
            // Both the command and the data channel are closed, so the new camera gets fresh
            // connections.
            AmbaCmdModel.getInstance(null).disConnect();
            AmbaDataModel.getInstance(null).disConnect();
        }
        // Clearing these globals ensures the waits below only pass on this test's connection, not
        // on one left from an earlier test.
        DV.IsConnectCamera = false;
        DV.cameraInfors = null;
        File language = new File(LanguageUtil.languageLocalPath());
        // With the old file deleted, a non-empty file later proves this connection pulled the
        // language file again.
        language.delete();
        CameraStandIn camera = CameraHost.connect("h75n");
        // The home is built before the Wi-Fi announcement so that it is already there to react to
        // it.
        Robolectric.buildActivity(HomeNewActivity.class).setup();
        CameraHost.announceWifi();
        assertTrue(CameraHost.idleUntil(() -> DV.IsConnectCamera && DV.cameraInfors != null
                && "H75N".equals(DV.cameraInfors.getType()), 15));
        assertTrue(CameraHost.idleUntil(() -> language.length() > 0, 10));
        return camera;
    }

    @Test
    public void sessionShowsStateShutterAndModeReachTheCamera() throws Exception {
        camera = connectH75n();
        AmbaPreviewActivity preview = Robolectric.buildActivity(AmbaPreviewActivity.class).setup().get();
        View port = preview.findViewById(R.id.layoutFragPort);
        TextView storage = port.findViewById(R.id.tvStorageAvailable);
        TextView resolution = port.findViewById(R.id.tvResolution);
        assertTrue(CameraHost.idleUntil(() -> storage.getText().length() > 0 && resolution.getText().length() > 0, 15));
        // Right after connecting, the screen shows the camera's Normal Video resolution.
        assertEquals(camera.state().parameter("Normal Video", "Resolution"), resolution.getText().toString());
        assertTrue(storage.getText().toString().endsWith("/29.7G"));
        // The battery icon shows the camera's charge through its drawable level, 85 for this
        // camera.
        assertEquals(85, ((ImageView) port.findViewById(R.id.ivBatteryCapacity)).getDrawable().getLevel());

        File card = new File(camera.mediaDir(), "DCIM/100MEDIA");
        // Counting files first lets the wait below prove that stopping the recording saved a new
        // file.
        int before = card.list().length;
        // The same button starts the recording here and stops it further down.
        port.findViewById(R.id.ivCommand).performClick();
        assertTrue(CameraHost.idleUntil(() -> camera.state().isWorking(), 10));
        TextView time = port.findViewById(R.id.tvRecordTime);
        assertTrue(CameraHost.idleUntil(() -> "00:00:01".contentEquals(time.getText()), 5));
        port.findViewById(R.id.ivCommand).performClick();
        assertTrue(CameraHost.idleUntil(() -> !camera.state().isWorking() && card.list().length > before, 10));
        assertTrue(CameraHost.idleUntil(() -> time.getVisibility() == View.GONE, 5));

        // Position 0 of the photo list is the mode the next wait expects, Normal Photo.
        choosePhotoMode(preview, 0);
        assertTrue(CameraHost.idleUntil(() -> "Normal Photo".equals(camera.state().curMode())
                && camera.state().parameter("Normal Photo", "Resolution").contentEquals(resolution.getText()), 10)); // the screen too
        String lastPhoto = camera.state().lastPhotoPath();
        port.findViewById(R.id.ivCommand).performClick();
        // If no photo existed before, lastPhoto is null and equals(null) is false, so any new path
        // passes.
        assertTrue(CameraHost.idleUntil(() -> camera.state().lastPhotoPath() != null
                && !camera.state().lastPhotoPath().equals(lastPhoto), 10));

        // Timing Photo: the screen counts the camera's self-timer down and the camera shoots at its end
        choosePhotoMode(preview, 1);
        assertTrue(CameraHost.idleUntil(() -> "Timing Photo".equals(camera.state().curMode()), 10));
        // A photo was just taken, so this is not null and the equals call below cannot throw.
        String beforeTimer = camera.state().lastPhotoPath();
        port.findViewById(R.id.ivCommand).performClick();
        // Three seconds on the counter show the screen is counting the camera's timer down.
        assertTrue(CameraHost.idleUntil(() -> "00:00:03".contentEquals(time.getText()), 5));
        assertTrue(CameraHost.idleUntil(() -> time.getVisibility() == View.GONE
                && !beforeTimer.equals(camera.state().lastPhotoPath()), 8));
    }

    /** The mode button's popup, its photo tab and the mode at this position of its list. */
    private static void choosePhotoMode(AmbaPreviewActivity preview, int position) {
        preview.findViewById(R.id.layoutFragPort).findViewById(R.id.layoutSetMode).performClick();
        View menu = preview.getAmbaPreviewPresenter().allWorkModePopupWindow.getContentView();
        menu.findViewById(R.id.tvMasterModePhoto).performClick();
        // The popup's content is never laid out on its own here; without measure and layout the
        // RecyclerView has no view holders, and findViewHolderForAdapterPosition would return
        // null.
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 800, 1200);
        RecyclerView modes = menu.findViewById(R.id.item_recycler);
        modes.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_linear).performClick();
    }
}
