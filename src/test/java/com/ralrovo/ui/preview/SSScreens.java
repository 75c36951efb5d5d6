package com.ralrovo.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.R;
import com.ralrovo.HomeNewActivity;
import com.selnelor.dv.biz.DV;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.camera.CameraStandIn;

/** How the SS screens are reached and driven in the tests: from the home, as the program opens them, and as a user taps. */
public final class SSScreens {
    private SSScreens() {
    }

    /** The phone leaves the camera's Wi-Fi (the home forgets the camera, as it does), then the camera stops. */
    public static void leaveCamera(CameraStandIn camera) throws Exception {
        CameraHost.loseWifi();
        CameraHost.idleUntil(() -> !DV.IsConnectCamera, 3);
        if (camera != null) camera.stop();
    }

    /** As the program opens it: the home finds the camera on the phone's Wi-Fi and its card starts the preview. */
    public static ActivityController<SSPreviewNewActivity> openFromHome() throws Exception {
        HomeNewActivity home = connectHome();
        home.findViewById(R.id.enter_camera_btn).performClick();
        Intent intent = started(home);
        assertEquals(SSPreviewNewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SSPreviewNewActivity.class, intent).setup();
    }

    /** The home finds the camera on the phone's Wi-Fi and shows it connected (and saves its info). */
    public static HomeNewActivity connectHome() throws Exception {
        CameraHost.obtainAddress("127.0.0.2");
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        CameraHost.announceWifi();
        String connected = home.getString(R.string.connected_camera_1);
        assertTrue(CameraHost.idleUntil(() -> shows(home, R.id.connect_state, connected), 10));
        return home;
    }

    public static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        CameraHost.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10);
        return next[0];
    }

    public static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks the row showing this text in the popup on screen, once it is there. */
    public static boolean clickInPopup(String text) throws InterruptedException {
        return CameraHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && click(latestPopup(), text), 5);
    }

    /** Clicks the row (or view) showing this text under root. */
    public static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView) && !view.isClickable()) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static boolean shows(Activity activity, int id, String text) {
        return text.equals(text(activity, id));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static int count(File folder, String endPattern) {
        String[] names = folder.list((dir, name) -> name.matches(".*" + endPattern));
        return names == null ? 0 : names.length;
    }
}
