package com.callario.xtugo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.camera.CameraStandIn;

/**
 * Puts the phone on the camera stand-in's Wi-Fi: the stand-in listens on camera.host (127.0.0.1) and Robolectric's
 * Wi-Fi reports a camera SSID with that gateway, as a phone joined to the camera's access point sees it.
 */
public final class CameraHost {
    public static final String SSID = "YUTU_220301";

    private CameraHost() {
    }

    /** Starts a camera of the given type (see standin.camera.CameraType) on a fresh media folder and joins its Wi-Fi. */
    public static CameraStandIn connect(String type) throws Exception {
        File media = Files.createTempDirectory("camera-sd").toFile();
        CameraStandIn camera = CameraStandIn.start(type, media);
        joinWifi(SSID, System.getProperty("camera.host", "127.0.0.1"));
        return camera;
    }

    /** Robolectric's Wi-Fi and connectivity report a joined network with this SSID and gateway. */
    @SuppressWarnings("deprecation")
    public static void joinWifi(String ssid, String gateway) {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = toInt(gateway);
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /**
     * What the system does when the requested Wi-Fi network is there: calls onAvailable of every registered network
     * callback, on a thread of its own.
     */
    public static void announceWifi() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            Thread thread = new Thread(() -> callback.onAvailable(network));
            thread.start();
            thread.join();
        }
    }

    /** Runs the main looper (and lets background threads work) until the condition holds or the seconds pass. */
    public static boolean idleUntil(BooleanSupplier condition, double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** DhcpInfo's form: the first number of the dotted address in the lowest byte. */
    private static int toInt(String dotted) {
        String[] parts = dotted.split("\\.");
        int value = 0;
        for (int i = 3; i >= 0; i--) {
            value = (value << 8) | Integer.parseInt(parts[i]);
        }
        return value;
    }
}
