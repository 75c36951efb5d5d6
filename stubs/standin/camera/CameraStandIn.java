/*
 * CAMERA STAND-IN (dev/test only; not part of the app's behaviour).
 *
 * A plain-Java stand-in for the Wi-Fi action camera DEVICE the app talks to, so the app's own code
 * can run against something real on 127.0.0.1. It keeps real state (work mode, menus and parameters,
 * Wi-Fi SSID/password, camera status, sleep, battery, SD card, clock, firmware) and serves the real
 * files of a media folder (its SD card); recording and taking photos make real files there
 * (MP4 + .LRV/-s.MP4 low-res copy + .THM thumbnail, JPEG + .THM).
 *
 * It speaks, on the address given (default: system property camera.host, else 127.0.0.1):
 *   TCP 80    HTTP: /cgi-bin/hi3510/*.cgi (var key="value"; replies), POST fileupload.cgi, GET of card files
 *   TCP 8080  little-endian header protocol: language files, big-file download, firmware upload
 *   TCP 7878  Amba JSON command channel;  TCP 8787 Amba data channel  (type h75n only; its port 80
 *             then serves files but no CGIs, as an Amba camera)
 *   TCP 8041  firmware server: /firmware/info.json and the files of the firmware folder
 *   UDP 9, 10005  wake-up packets (magic packet / 0A 0B 0C 0D) end sleep
 * and pushes {"mode","state","event","pasttime"} to the phone's TCP 5678 (SSMessageService) on every
 * work-state change.
 *
 * In-process:  CameraStandIn cam = CameraStandIn.start("newapp", mediaDir); ... cam.stop();
 * Program:     java standin.camera.CameraStandIn <type> <media folder> [--firmware DIR] [--bind HOST] [--no-seed]
 * Types: hi (HiSilicon old protocol), newapp (HiSilicon NewAPP), hi3518ev300, ssc8838, ssc8826, h75n (Amba).
 * See devtools/camera-standin.md.
 */
package standin.camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class CameraStandIn {

    public static final int HTTP_PORT = 80;
    public static final int BINARY_PORT = 8080;
    public static final int AMBA_CMD_PORT = 7878;
    public static final int AMBA_DATA_PORT = 8787;
    public static final int FIRMWARE_SERVER_PORT = 8041;
    public static final int PHONE_PUSH_PORT = 5678;
    static final int[] WAKE_PORTS = {9, 10005};

    private final CameraState state;
    private final File firmwareDir;
    private final InetAddress bind;
    private HttpPort http;
    private HttpPort firmwareServer;
    private BinaryPort binary;
    private AmbaPort amba;
    private final List<DatagramSocket> wakeSockets = new ArrayList<>();

    private CameraStandIn(CameraType type, File mediaDir, File firmwareDir, InetAddress bind) {
        this.state = new CameraState(type, mediaDir);
        this.firmwareDir = firmwareDir;
        this.bind = bind;
    }

    /** Starts a camera of the given type (see CameraType.parse) serving mediaDir, on camera.host or 127.0.0.1. */
    public static CameraStandIn start(String type, File mediaDir) throws IOException {
        return start(CameraType.parse(type), mediaDir);
    }

    public static CameraStandIn start(CameraType type, File mediaDir) throws IOException {
        return start(type, mediaDir, null, null, !"false".equals(System.getProperty("camera.standin.seed")));
    }

    /**
     * firmwareDir: what the firmware server offers (null: <mediaDir>/.firmware-server); bindHost: address
     * to listen on (null: system property camera.host, else 127.0.0.1); seed: put a video and a photo
     * on an empty card and a firmware file in an empty firmware folder.
     */
    public static CameraStandIn start(CameraType type, File mediaDir, File firmwareDir, String bindHost, boolean seed)
            throws IOException {
        if (bindHost == null) {
            bindHost = System.getProperty("camera.host", "127.0.0.1");
        }
        File fw = firmwareDir != null ? firmwareDir : new File(mediaDir, ".firmware-server");
        CameraStandIn cam = new CameraStandIn(type, mediaDir, fw, InetAddress.getByName(bindHost));
        try {
            cam.open(seed);
        } catch (IOException e) {
            cam.stop();
            throw e;
        }
        return cam;
    }

    private void open(boolean seed) throws IOException {
        firmwareDir.mkdirs();
        if (seed) {
            state.media.seedIfEmpty(state.now());
            seedFirmware();
        }
        http = new HttpPort(state, bind, HTTP_PORT, null);
        binary = new BinaryPort(state, bind, BINARY_PORT);
        if (state.type.isAmba()) {
            amba = new AmbaPort(state, bind, AMBA_CMD_PORT, AMBA_DATA_PORT);
        }
        firmwareServer = new HttpPort(state, bind, FIRMWARE_SERVER_PORT, firmwareDir);
        for (int port : WAKE_PORTS) {
            try {
                DatagramSocket d = new DatagramSocket(null);
                d.setReuseAddress(true);
                d.bind(new InetSocketAddress(bind, port));
                wakeSockets.add(d);
                Thread t = new Thread(() -> wakeLoop(d), "camera-standin-wake-" + port);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                System.err.println("camera stand-in: no wake-up listener on UDP " + port + ": " + e.getMessage());
            }
        }
    }

    /** A firmware newer than the camera's, named <device name>_<version>.<build date>.sw, in an empty firmware folder. */
    private void seedFirmware() throws IOException {
        String[] names = firmwareDir.list();
        if (names != null && names.length > 0) {
            return;
        }
        File f = new File(firmwareDir, state.type.deviceName + "_V1.0.4.20220601.sw");
        byte[] data = new byte[64 * 1024];
        new Random(state.type.ordinal()).nextBytes(data);
        try (OutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
    }

    /** A magic packet (6 x 0xFF then the MAC) or the 4 bytes 0A 0B 0C 0D wakes the camera. */
    private void wakeLoop(DatagramSocket d) {
        byte[] buf = new byte[256];
        while (!d.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                d.receive(p);
            } catch (IOException e) {
                return;
            }
            byte[] b = p.getData();
            int n = p.getLength();
            boolean magic = n >= 6;
            for (int i = 0; i < 6 && i < n; i++) {
                magic &= b[i] == (byte) 0xFF;
            }
            boolean tv = n >= 4 && b[0] == 0x0A && b[1] == 0x0B && b[2] == 0x0C && b[3] == 0x0D;
            if (magic || tv) {
                state.wake();
            }
        }
    }

    /** The camera's state, for tests to read and to change (battery, SD card, ...). */
    public CameraState state() {
        return state;
    }

    public CameraType type() {
        return state.type;
    }

    public File mediaDir() {
        return state.media.root;
    }

    public File firmwareDir() {
        return firmwareDir;
    }

    /** Where pushes go (default 5678, the phone's SSMessageService port). */
    public void setPhonePushPort(int port) {
        state.setPhonePort(port);
    }

    public void stop() {
        if (http != null) {
            http.close();
        }
        if (firmwareServer != null) {
            firmwareServer.close();
        }
        if (binary != null) {
            binary.close();
        }
        if (amba != null) {
            amba.close();
        }
        for (DatagramSocket d : wakeSockets) {
            d.close();
        }
        state.shutdown();
    }

    // ------------------------------------------------------------------ program

    private static void usage() {
        System.err.println("usage: java standin.camera.CameraStandIn <type> <media folder> [--firmware DIR] [--bind HOST] [--no-seed]");
        System.err.println("  type: " + String.join(" | ", CameraType.ids()) + "  (or the chip name, e.g. SSC8838, H75N)");
        System.exit(2);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (args.length < 2) {
            usage();
        }
        CameraType type = null;
        try {
            type = CameraType.parse(args[0]);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            usage();
        }
        File media = new File(args[1]);
        File firmware = null;
        String bind = null;
        boolean seed = true;
        for (int i = 2; i < args.length; i++) {
            if (args[i].equals("--firmware") && i + 1 < args.length) {
                firmware = new File(args[++i]);
            } else if (args[i].equals("--bind") && i + 1 < args.length) {
                bind = args[++i];
            } else if (args[i].equals("--no-seed")) {
                seed = false;
            } else {
                usage();
            }
        }
        CameraStandIn cam = start(type, media, firmware, bind, seed);
        Runtime.getRuntime().addShutdownHook(new Thread(cam::stop));
        System.out.println("camera stand-in: " + type.id + " (" + type.chip + ", " + type.deviceName + ") on "
                + cam.bind.getHostAddress() + " ports 80 8080 " + (type.isAmba() ? "7878 8787 " : "") + "8041; media "
                + media.getAbsolutePath()
                + "; firmware " + cam.firmwareDir.getAbsolutePath() + "; pushes to phone port " + PHONE_PUSH_PORT);
        Thread.currentThread().join();
    }
}
