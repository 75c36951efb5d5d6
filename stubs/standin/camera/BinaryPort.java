/*
 * Camera stand-in (dev/test only): the camera's TCP port 8080, the little-endian header protocol
 * of RegisterDeviceToServer: int32 cmd @0, int32 length @4, 64-byte data @8 (72 bytes), plus a
 * 128-byte MD5 text @72 for the 200-byte firmware header (cmd 2).
 *   cmd 0, data "/mnt/language.xml" or "/tmp/FL0/language.json": the language file as text, then close.
 *   cmd 0, data <path of a file on the card>: int32 cmd, uint32 length, 64-byte name, then the bytes.
 *   cmd 2, length size, data name, md5: answers the name, receives the bytes, checks size and MD5, upgrades.
 * Stands in for the camera DEVICE's file/firmware socket.
 */
package standin.camera;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class BinaryPort {

    static final String LANGUAGE_XML = "/mnt/language.xml";
    static final String LANGUAGE_JSON = "/tmp/FL0/language.json";

    private final CameraState cam;
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "camera-standin-8080");
        t.setDaemon(true);
        return t;
    });

    BinaryPort(CameraState cam, InetAddress bind, int port) throws IOException {
        this.cam = cam;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(bind, port));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        }, "camera-standin-8080-accept");
        t.setDaemon(true);
        t.start();
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    private static String cString(byte[] b, int off, int len) {
        int end = off;
        while (end < off + len && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, StandardCharsets.UTF_8).trim();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            cam.setPhone(socket.getInetAddress().getHostAddress());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] head = new byte[72];
            in.readFully(head);
            ByteBuffer bb = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            int cmd = bb.getInt(0);
            long length = bb.getInt(4) & 0xffffffffL;
            String data = cString(head, 8, 64);
            if (cmd == 2) {
                byte[] md5 = new byte[128];
                in.readFully(md5);
                receiveFirmware(in, out, socket, data, length, cString(md5, 0, 128));
                return;
            }
            if (cmd != 0) {
                return;
            }
            if (data.equals(LANGUAGE_XML) || data.equals(LANGUAGE_XML.substring(1))) {
                out.write(MediaMaker.languageXml().getBytes(StandardCharsets.UTF_8));
                out.flush();
                return;
            }
            if (data.equals(LANGUAGE_JSON) || data.equals(LANGUAGE_JSON.substring(1))) {
                out.write(MediaMaker.languageJson().getBytes(StandardCharsets.UTF_8));
                out.flush();
                return;
            }
            sendCardFile(out, data);
        } catch (IOException ignored) {
            // client went away
        }
    }

    /** Header (int32 0, uint32 length, 64-byte name) then the file; length 0 and no bytes for a missing file. */
    private void sendCardFile(OutputStream out, String path) throws IOException {
        File f = cam.media.companion(cam.media.fileOf(path));
        boolean found = f != null && f.isFile();
        long len = found ? f.length() : 0;
        byte[] head = new byte[72];
        ByteBuffer bb = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(0, 0);
        bb.putInt(4, (int) len);
        byte[] name = (found ? f.getName() : "").getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, head, 8, Math.min(64, name.length));
        out.write(head);
        out.flush();
        if (!found) {
            return;
        }
        try (InputStream fin = new FileInputStream(f)) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = fin.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        out.flush();
    }

    /** Answers the name (the app starts sending when the reply starts with it), then stores size bytes. */
    private void receiveFirmware(InputStream in, OutputStream out, Socket socket, String name, long size, String md5)
            throws IOException {
        File target = cam.firmwareTarget(name);
        out.write((new File(name).getName() + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        long got = 0;
        try (OutputStream o = new FileOutputStream(target)) {
            byte[] buf = new byte[65536];
            int n;
            socket.setSoTimeout(30000);
            while (got < size && (n = in.read(buf, 0, (int) Math.min(buf.length, size - got))) > 0) {
                o.write(buf, 0, n);
                digest.update(buf, 0, n);
                got += n;
            }
        }
        // lowercase hex; the app's older senders drop the leading zeros
        String have = new BigInteger(1, digest.digest()).toString(16);
        if (got != size || (!md5.isEmpty() && !have.equalsIgnoreCase(md5.replaceFirst("^0+", "")))) {
            target.delete();
            return;
        }
        // a camera upgrades itself once a firmware has come in over this port
        cam.firmwareReceived(target);
        cam.upgrade();
    }
}
