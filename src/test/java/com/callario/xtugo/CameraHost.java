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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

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
    /** The camera of the last connect: one camera at a time holds the camera's ports. */
    private static CameraStandIn current;

    private CameraHost() {
    }

    /**
     * Starts a camera of the given type (see standin.camera.CameraType) on a fresh media folder and joins its Wi-Fi;
     * a camera a failed test left running is stopped first.
     */
    public static CameraStandIn connect(String type) throws Exception {
        if (current != null) {
            current.stop();
        }
        File media = Files.createTempDirectory("camera-sd").toFile();
        current = CameraStandIn.start(type, media);
        // The phone's own tones, which the live views play: Robolectric's player knows no file it is not told of.
        for (String tone : new String[] {"camera_click", "VideoRecord", "VideoRecordEnd"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///system/media/audio/ui/" + tone + ".ogg"),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        joinWifi(SSID, System.getProperty("camera.host", "127.0.0.1"));
        return current;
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

    /**
     * What the system does when the joined Wi-Fi goes away: calls onLost of every registered network callback, on a
     * looper thread of its own (as the system's connectivity thread).
     */
    public static void loseWifi() throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(1);
        android.os.HandlerThread thread = new android.os.HandlerThread("ConnectivityThread");
        thread.start();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            new android.os.Handler(thread.getLooper()).post(() -> {
                callback.onLost(network);
                done.countDown();
            });
            done.await();
        }
        thread.quitSafely();
    }

    /** The phone got an address on the joined Wi-Fi: supplicant COMPLETED and this IPv4 address (the camera card checks both). */
    @SuppressWarnings("deprecation")
    public static void obtainAddress(String address) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName(address));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * What the system does for bindService of this service (Robolectric alone calls onServiceConnected without running
     * it): creates the service, binds it once and hands its binder to every bind. Destroy the controller in @After.
     */
    public static <T extends android.app.Service> org.robolectric.android.controller.ServiceController<T> serveBinds(Class<T> service) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ServiceController<T> controller = org.robolectric.Robolectric.buildService(service).create();
        android.os.IBinder binder = controller.get().onBind(new android.content.Intent(app, service));
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, service), binder);
        return controller;
    }

    /**
     * The launcher as a user opens it, returned once its own probe has found the camera of the last connect: the phone
     * is first on another Wi-Fi (the home shows no camera and clears what an earlier test in this JVM had found),
     * then joins the camera's Wi-Fi.
     */
    public static com.ralrovo.HomeNewActivity startHomeAndFindCamera() throws Exception {
        joinWifi("HomeWifi", "127.0.0.9");
        com.ralrovo.HomeNewActivity home = org.robolectric.Robolectric.buildActivity(com.ralrovo.HomeNewActivity.class).setup().get();
        announceWifi();
        android.widget.TextView state = home.findViewById(R.id.connect_state);
        String none = home.getString(R.string.no_connected);
        String found = home.getString(R.string.connected_camera_1);
        if (!idleUntil(() -> none.contentEquals(state.getText()), 10)) {
            throw new AssertionError("the home still shows a camera on another Wi-Fi");
        }
        joinWifi(SSID, System.getProperty("camera.host", "127.0.0.1"));
        announceWifi();
        if (!idleUntil(() -> found.contentEquals(state.getText()), 10)) {
            throw new AssertionError("the home did not find the camera");
        }
        return home;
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
