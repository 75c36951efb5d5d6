/*
 * Walks the older home through a whole session with a simulated camera, and drives the connection
 * with hand-made connectivity broadcasts. It then exercises the live view, the tab bar and
 * multi-select deletion, and finally drops the camera. wifi builds the broadcast, and tap clicks
 * and drains the main looper so fragment changes land before the next check. shown finds the
 * visible fragment, photo writes a small file and state finds the connection label. The order
 * matters: permissions are granted before the home is built, and the photos are written before the
 * photo tab scans its folder.
 */
package com.selnelor.dv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.ui.fragment.FragmentPhotos;
import com.selnelor.dv.ui.fragment.FragmentVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

/** The older home: it follows the Wi-Fi broadcasts, opens the live view, switches tabs and deletes selected photos. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends CameraTest {
    @Test
    public void connectsOpensTheLiveViewSwitchesTabsAndDeletesSelectedPhotos() throws Exception {
        // Storage permissions come first, so the photo page can list and delete files in the media
        // folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraHost.joinWifi("HomeWifi", "127.0.0.9"); // the phone comes from elsewhere
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A disconnected broadcast while on an unrelated network puts the home in its
        // not-connected state before any camera exists.
        wifi(home, NetworkInfo.DetailedState.DISCONNECTED);
        camera = CameraHost.connect("newapp");
        // The address is obtained before the connected broadcast, so it is already in place when
        // the home reacts to that broadcast.
        CameraHost.obtainAddress("127.0.0.2");
        wifi(home, NetworkInfo.DetailedState.CONNECTED);
        String connected = home.getString(R.string.connected_camera_1);
        // Connected means both things: the stored preferences hold a software version and the
        // label shows the connected text.
        assertTrue(CameraHost.idleUntil(() -> home.getSharedPreferences("modelNameAndSoftVersion", 0).contains("softVersion")
                && connected.contentEquals(state(home).getText()), 10));
        home.findViewById(R.id.enter_camera_btn).performClick();
        Intent[] started = new Intent[1];
        // The live view is started asynchronously, so the started intent is polled for; the
        // one-element array carries it out of the lambda.
        assertTrue(CameraHost.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null, 10));
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());

        // Both photos exist before any tab is opened, so the photo page's scan finds exactly two,
        // which the later "(2)" count relies on.
        File media = G.localUpdateDataPath;
        File photo1 = photo(media, "IMG_0001.JPG"), photo2 = photo(media, "IMG_0002.JPG");
        tap(home.findViewById(R.id.bottom_video));
        // Switching is checked by which fragment is not hidden, not by which one was added.
        assertTrue(CameraHost.idleUntil(() -> shown(home) instanceof FragmentVideos, 5)); // the move runs off the main thread
        tap(home.findViewById(R.id.bottom_photo));
        assertTrue(shown(home) instanceof FragmentPhotos);
        // This condition never succeeds, so the call only lets the folder scan run for its full
        // wait; its result is ignored.
        CameraHost.idleUntil(() -> false, 1); // the photo page scans the folder
        tap(home.findViewById(R.id.iv_save));
        assertEquals(View.VISIBLE, home.findViewById(R.id.select_files_layout).getVisibility());
        // While the selection bar is visible, tapping the camera tab leaves the photo page shown.
        tap(home.findViewById(R.id.bottom_camera)); // tabs stay while selecting
        assertTrue(shown(home) instanceof FragmentPhotos);
        tap(home.findViewById(R.id.select_all_files));
        assertEquals(home.getString(R.string.delete) + "(2)", ((TextView) home.findViewById(R.id.delete_files)).getText().toString());
        // Deleting removes both files from disk and closes the selection bar.
        tap(home.findViewById(R.id.delete_files));
        assertFalse(photo1.exists() || photo2.exists());
        assertEquals(View.GONE, home.findViewById(R.id.select_files_layout).getVisibility());

        tap(home.findViewById(R.id.bottom_camera));
        // The camera is stopped before the disconnected broadcast, so the home cannot reach it
        // when it reacts.
        camera.stop();
        camera = null;
        wifi(home, NetworkInfo.DetailedState.DISCONNECTED);
        String notConnected = home.getString(R.string.no_connected);
        assertTrue(CameraHost.idleUntil(() -> notConnected.contentEquals(state(home).getText()), 5));
    }

    /** The system's broadcast of a Wi-Fi change. */
    private static void wifi(HomeActivity home, NetworkInfo.DetailedState detailed) {
        // Builds a connectivity broadcast for the Wi-Fi type; the simple state is CONNECTED only
        // for a CONNECTED detailed state and DISCONNECTED for any other, and the network is marked
        // available.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkInfo.State simple = detailed == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, simple));
        // It is sent through the home's own context, so the home's registered receiver gets it the
        // way it would get a system broadcast.
        home.sendBroadcast(change);
    }

    private static void tap(View view) {
        // Fails the test when the view has no click listener, then drains the main looper so
        // posted work is done before the next check.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(HomeActivity home) {
        // Returns the first fragment that is not hidden, or null when all are hidden.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    private static File photo(File folder, String name) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        return file;
    }

    private static TextView state(HomeActivity home) {
        return home.findViewById(R.id.connect_state);
    }
}
