package com.selnelor.dv.ui.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.camera.CameraStandIn;

/** The live view's quick setting of the current mode (NewAPP), under the capture button. */
@RunWith(RobolectricTestRunner.class)
public class GeneralPopupWindowTest {
    private CameraStandIn camera;
    private ActivityController<MainActivity> liveView;

    @After
    public void stopCamera() {
        // The live view is taken down first, then the camera; either is null when the test failed
        // before creating it.
        if (liveView != null) {
            liveView.pause().stop().destroy();
        }
        if (camera != null) {
            camera.stop();
        }
    }

    @Test
    public void choosingAnOptionSetsTheModesQuickSetting() throws Exception {
        camera = CameraHost.connect("newapp");
        camera.state().setCurMode("Timelapse Video");
        HomeNewActivity home = CameraHost.startHomeAndFindCamera();
        CameraHost.obtainAddress("127.0.0.2");
        home.findViewById(R.id.enter_camera_btn).performClick();
        Intent[] started = new Intent[1];
        assertTrue(CameraHost.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null, 10));
        liveView = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        MainActivity live = liveView.get();
        // The popup's options come from G.dv.modeConfig.GeneralPurposeValuesList, so the test
        // waits until the five comma-separated values have arrived before opening it.
        assertTrue(CameraHost.idleUntil(() -> "Timelapse Video".equals(G.dv.Strmode)
                && "0.5S,1S,2S,5S,10S".equals(G.dv.modeConfig.GeneralPurposeValuesList), 15));
        live.findViewById(R.id.layoutFragPort).findViewById(R.id.layoutSetCapture).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView options = popup.getContentView().findViewById(R.id.recycler_pop);
        assertTrue(CameraHost.idleUntil(() -> options.getChildCount() == 5, 5));
        // Options keep the list's order: out of 0.5S,1S,2S,5S,10S, index 1 is 1S and index 3 is
        // 5S.
        assertEquals("1S", ((TextView) options.getChildAt(1).findViewById(R.id.item_recy_itemname)).getText().toString());
        assertEquals("5S", ((TextView) options.getChildAt(3).findViewById(R.id.item_recy_itemname)).getText().toString());

        options.getChildAt(3).performClick();
        // Choosing an option closes the popup at once, while the camera's setting changes later,
        // hence the wait below.
        assertFalse(popup.isShowing());
        assertTrue(CameraHost.idleUntil(() -> "5S".equals(camera.state().parameter("Timelapse Video", "Time Lapse")), 10));
    }
}
