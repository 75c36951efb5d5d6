package com.selnelor.dv.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.callario.xtugo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Putting the camera on a home Wi-Fi: the networks the phone sees, minus camera ones; the chosen one goes to the camera. */
@RunWith(RobolectricTestRunner.class)
public class WifiDeviceActivityTest extends CameraTest {
    @Test
    public void listsTheScannedNetworksAndSendsTheChosenOneToTheCamera() throws Exception {
        camera = CameraHost.connect("hi");
        CameraHost.startHomeAndFindCamera();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Home Net", "[WPA2-PSK-CCMP][ESS]", -50),
                scan(CameraHost.SSID, "[WPA2-PSK-CCMP][ESS]", -30), scan("Cafe", "[ESS]", -70), scan("Old Net", "[WEP][ESS]", -80)));

        WifiDeviceActivity activity = Robolectric.buildActivity(WifiDeviceActivity.class).setup().get();
        List<String> names = names(activity.findViewById(R.id.device_column));
        assertEquals(Arrays.asList("Home Net", "Cafe", "Old Net"), names);

        // a WEP network is locked too: it asks for its password before the camera is told anything
        ViewGroup column = activity.findViewById(R.id.device_column);
        column.getChildAt(names.indexOf("Old Net") * 2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getFragmentManager().getFragments().get(0)).dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // a locked network asks for its password, then the camera is told to join it and the phone follows
        column.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment password = (DialogFragment) activity.getFragmentManager().getFragments().get(0);
        ((EditText) password.getView().findViewById(R.id.etWifiPasswd)).setText("p&ss word1");
        password.getView().findViewById(R.id.btnWifiPasswdConnect).performClick();
        // the phone's join is posted to the main looper once the camera has answered
        assertTrue(CameraHost.idleUntil(() -> "sta".equals(camera.state().wifiMode()) && !wifi.getConfiguredNetworks().isEmpty(), 10));
        assertEquals("Home Net", camera.state().stationSsid());
        assertEquals("\"Home Net\"", wifi.getConfiguredNetworks().get(0).SSID);
    }

    private static List<String> names(ViewGroup column) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            Object tag = column.getChildAt(i).getTag(R.string.wifi_name);
            if (tag != null) {
                names.add((String) tag);
            }
        }
        return names;
    }

    private static ScanResult scan(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:" + Math.abs(ssid.hashCode() % 90 + 10);
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }
}
