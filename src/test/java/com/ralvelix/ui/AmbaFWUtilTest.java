/*
 * Drives a firmware upload to the H75N camera through AmbaFWUtil and checks both the installed and
 * the refused outcome. firmware writes a seeded random file to the app cache and records its path
 * in CameraParmeras before putFileCmd is sent. firmwareScreen builds an AmbaFWUtil whose listener
 * records every event number and, on event 19, starts the data-channel upload with putFirmware, so
 * the listener chains the command to the byte transfer. The recorded list is shared between that
 * listener and the test's polling, and both sides lock on the list itself.
 */
package com.ralvelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callario.xtugo.CameraHost;
import com.callario.xtugo.CameraTest;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.ui.preview.AmbaPreviewActivityTest;
import com.selnelor.dv.ui.config.CameraParmeras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** A firmware file pushed to the Amba camera with PUT_FILE and the data channel, as the firmware screen does. */
@RunWith(RobolectricTestRunner.class)
public class AmbaFWUtilTest extends CameraTest {
    @Test
    public void pushesTheFirmwareOverTheDataChannel() throws Exception {
        camera = AmbaPreviewActivityTest.connectH75n();
        File source = firmware("H75N_V3.1.0.20270101.sw");
        List<Integer> events = new ArrayList<>();
        AmbaFWUtil util = firmwareScreen(events);
        // md5sum reads the file through the application context and returns its digest as hex
        // text, which goes with the size into PUT_FILE.
        String md5 = AmbaFWUtil.md5sum(RuntimeEnvironment.getApplication(), source.getPath());
        // An MD5 is 16 bytes, which is 32 hex digits.
        assertEquals(32, md5.length());
        // The remote path is the camera's /tmp/SD0 folder plus the local file name; this call only
        // sends the command, and the bytes follow once the listener sees event 19.
        util.putFileCmd("/tmp/SD0/" + source.getName(), md5, AmbaFWUtil.getSize(source.getPath()), callback);
        // The camera checks size and MD5 of what came over the data channel, then installs it.
        // The camera's put_file_complete (event 4) may reach the app after the version changed.
        assertTrue(events.toString(), CameraHost.idleUntil(() -> "V3.1.0.20270101".equals(camera.state().softVersion())
                && contains(events, 515) && contains(events, 517) && contains(events, 4), 15));
    }

    @Test
    public void aDamagedOrMissingFileIsNotInstalled() throws Exception {
        camera = AmbaPreviewActivityTest.connectH75n();
        String version = camera.state().softVersion();
        File source = firmware("H75N_V3.2.0.20270101.sw");
        List<Integer> events = new ArrayList<>();
        AmbaFWUtil util = firmwareScreen(events);
        // The size is right, but a fixed 32-digit hex string takes the place of the file's
        // computed digest, so the camera must not install the file.
        util.putFileCmd("/tmp/SD0/" + source.getName(), "0123456789abcdef0123456789abcdef",
                AmbaFWUtil.getSize(source.getPath()), callback);
        // Waiting for event 135 first makes the version check below run after the camera has
        // answered.
        assertTrue(events.toString(), CameraHost.idleUntil(() -> contains(events, 135), 15));
        assertEquals(version, camera.state().softVersion());

        // Nothing to send: the command fails at once, without asking the camera.
        boolean[] failed = new boolean[1];
        // The size comes from a path that does not exist, and failed[0] is checked right after
        // without any wait, so the failure callback must run before putFileCmd returns.
        util.putFileCmd("/tmp/SD0/empty.sw", "0123456789abcdef0123456789abcdef", AmbaFWUtil.getSize("/no/such/file"),
                new AmbaRequestCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void failure() {
                        failed[0] = true;
                    }
                });
        assertTrue(failed[0]);
    }

    /**
     * Outcomes here are judged by the recorded events and the camera's state, so this callback
     * does nothing.
     */
    private final AmbaRequestCallback callback = new AmbaRequestCallback() {
        @Override
        public void success() {
        }

        @Override
        public void failure() {
        }
    };

    /**
     * 200 × 1024 = 204,800 bytes from a Random seeded with 7, so every run writes the same content
     * and gets the same MD5.
     */
    private static File firmware(String name) throws Exception {
        byte[] firmware = new byte[200 * 1024];
        new Random(7).nextBytes(firmware);
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(source.toPath(), firmware);
        // putFirmware is given only a context; the path is set here in a shared static, and each
        // call replaces the previous one.
        CameraParmeras.UpdateFirmSource = source.getPath();
        return source;
    }

    /** What UpdateSendFirmActivity does: once the camera accepted PUT_FILE (event 19), the bytes go on the data channel. */
    private static AmbaFWUtil firmwareScreen(List<Integer> events) {
        // A one-element array lets the listener lambda refer to the AmbaFWUtil it is passed to
        // while that object is still being built.
        AmbaFWUtil[] util = new AmbaFWUtil[1];
        util[0] = new AmbaFWUtil((event, data, params) -> {
            synchronized (events) {
                events.add(event);
            }
            if (event == 19) {
                util[0].putFirmware(RuntimeEnvironment.getApplication());
            }
        });
        return util[0];
    }

    private static boolean contains(List<Integer> events, int event) {
        synchronized (events) {
            return events.contains(event);
        }
    }
}
