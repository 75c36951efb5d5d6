/*
 * Camera stand-in (dev/test only): the Ambarella camera's JSON command channel (TCP 7878) and raw
 * data channel (TCP 8787), in the wire format of devtools/amba-protocol.md (com.ralvelix.socket.
 * AmbaProtocol): sessions and tokens, device info, work modes, menus, parameters, battery, SD,
 * file list/info, thumbnails and files sent on the data channel, firmware received on it, delete,
 * format, reset, Wi-Fi, and msg_id 7 notifications of every work-state change. Stands in for the
 * camera DEVICE. Includes the small JSON reader/writer it needs (JDK only).
 */
package standin.camera;

import java.io.ByteArrayOutputStream;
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
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class AmbaPort implements CameraState.Listener {

    // msg ids (AmbaProtocol)
    static final int FORMAT = 4, NOTIFICATION = 7, GET_DEVICE_INFO = 11, START_SESSION = 257, STOP_SESSION = 258,
            RESET_VF = 259, STOP_VF = 260, SET_CLNT_INFO = 261, RECORD_START = 513, RECORD_STOP = 514,
            TAKE_PHOTO = 769, STOP_PHOTO = 770, GET_THUMB = 1025, GET_FILE = 1285, PUT_FILE = 1286,
            CANCEL_FILE_XFER = 1287, SET_WIFI_SETTING = 1538, GET_WIFI_SETTING = 1539,
            GET_ALL_WORK_MODE = 4097, GET_CUR_WORK_MODE = 4098, SET_CUR_WORK_MODE = 4099,
            GET_SYSTEM_WORK_STATE = 4100, GET_SD_STATE = 4101, GET_PRIMARY_MENU_ITEM = 4102, GET_FILE_COUNT = 4103,
            GET_FILE_INFO_LIST = 4104, GET_FILE_PATH_LIST = 4105, GET_FILE_INFO = 4106, DELETE_FILE = 4107,
            DELETE_ALL_TYPE_FILE = 4108, SYNC_SYSTEM_TIME = 4109, GET_SECOND_MENU_ITEM = 4110,
            SET_CUR_PARAMETER = 4111, RESET_FACTORY = 4112, GET_BATTERY_INFO = 4113, QS_ADD_TIME = 4114;
    // rval
    static final int OK = 0, UNKNOWN_ERROR = -1, SESSION_REFUSED = -3, INVALID_TOKEN = -4, UNSUPPORTED = -14,
            SD_FULL = -17, FILE_NOT_FOUND = -26, NO_SD = -33, PARAM_NOT_SUPPORTED = -34;

    static final String LANGUAGE_PATH = "/tmp/FL0/language.json";

    private final CameraState cam;
    private final ServerSocket cmdServer;
    private final ServerSocket dataServer;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Set on a command thread while it answers a request. */
    private final ThreadLocal<Boolean> answering = new ThreadLocal<>();
    private final Random random = new Random();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "camera-standin-amba");
        t.setDaemon(true);
        return t;
    });

    // the data channel: the most recent open connection, and the transfers waiting for it
    private final Object dataLock = new Object();
    private Socket dataSocket;
    private final LinkedBlockingQueue<Transfer> transfers = new LinkedBlockingQueue<>();
    private volatile String cancelPath;

    private static final class Transfer {
        final Session session;
        final String path;
        final boolean put;
        final File file;          // get: what to send (null: bytes); put: where to store
        final byte[] bytes;
        final long offset;
        final long size;
        final String md5;

        Transfer(Session session, String path, boolean put, File file, byte[] bytes, long offset, long size, String md5) {
            this.session = session;
            this.path = path;
            this.put = put;
            this.file = file;
            this.bytes = bytes;
            this.offset = offset;
            this.size = size;
            this.md5 = md5;
        }
    }

    /** One command connection. */
    private final class Session {
        final Socket socket;
        final OutputStream out;
        int token;            // 0 until START_SESSION
        boolean clientInfo;   // SET_CLNT_INFO done

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(Map<String, Object> msg) {
            byte[] b = Json.write(msg).getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                try {
                    out.write(b);
                    out.flush();
                } catch (IOException ignored) {
                    // the app closed the channel
                }
            }
        }

        String host() {
            return socket.getInetAddress().getHostAddress();
        }
    }

    AmbaPort(CameraState cam, InetAddress bind, int cmdPort, int dataPort) throws IOException {
        this.cam = cam;
        cmdServer = new ServerSocket();
        cmdServer.setReuseAddress(true);
        cmdServer.bind(new InetSocketAddress(bind, cmdPort));
        dataServer = new ServerSocket();
        dataServer.setReuseAddress(true);
        dataServer.bind(new InetSocketAddress(bind, dataPort));
        daemon("camera-standin-7878", () -> {
            while (!cmdServer.isClosed()) {
                try {
                    Socket s = cmdServer.accept();
                    pool.execute(() -> command(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        daemon("camera-standin-8787", () -> {
            while (!dataServer.isClosed()) {
                try {
                    Socket s = dataServer.accept();
                    synchronized (dataLock) {
                        dataSocket = s;
                        dataLock.notifyAll();
                    }
                } catch (IOException e) {
                    return;
                }
            }
        });
        daemon("camera-standin-8787-transfers", this::transferLoop);
        cam.addListener(this);
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    void close() {
        cam.removeListener(this);
        try {
            cmdServer.close();
            dataServer.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) {
            try {
                s.socket.close();
            } catch (IOException ignored) {
            }
        }
        synchronized (dataLock) {
            if (dataSocket != null) {
                try {
                    dataSocket.close();
                } catch (IOException ignored) {
                }
            }
        }
        pool.shutdownNow();
    }

    // ================================================================== command channel

    private void command(Socket s) {
        Session session;
        try {
            session = new Session(s);
        } catch (IOException e) {
            return;
        }
        sessions.add(session);
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            String text;
            while ((text = readObject(in)) != null) {
                Object parsed;
                try {
                    parsed = Json.read(text);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                if (parsed instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> req = (Map<String, Object>) parsed;
                    answering.set(true);
                    session.send(handle(session, req));
                    answering.remove();
                }
            }
        } catch (IOException ignored) {
            // channel closed
        } finally {
            sessions.remove(session);
        }
    }

    /** One top-level {...} of the stream (braces inside strings do not count); null at the end. */
    private static String readObject(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int depth = 0;
        boolean inString = false;
        boolean escape = false;
        int c;
        while ((c = in.read()) >= 0) {
            if (depth == 0 && c != '{') {
                continue;
            }
            b.write(c);
            if (inString) {
                if (escape) {
                    escape = false;
                } else if (c == '\\') {
                    escape = true;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    return b.toString("UTF-8");
                }
            }
        }
        return null;
    }

    private static Map<String, Object> reply(int msgId, int rval) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rval", rval);
        m.put("msg_id", msgId);
        return m;
    }

    private static Map<String, Object> reply(int msgId, Object param) {
        Map<String, Object> m = reply(msgId, OK);
        m.put("param", param);
        return m;
    }

    private static int asInt(Object o, int dflt) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o instanceof String) {
            return CameraState.leadingInt((String) o, dflt);
        }
        return dflt;
    }

    private static String asString(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static int rvalOf(String why) {
        if (why == null) {
            return OK;
        }
        switch (why) {
            case "no sd":
                return NO_SD;
            case "sd full":
                return SD_FULL;
            case "idle":
            case "busy":
                return UNSUPPORTED;
            default:
                return UNKNOWN_ERROR;
        }
    }

    private Map<String, Object> handle(Session s, Map<String, Object> req) {
        int msgId = asInt(req.get("msg_id"), -1);
        Object param = req.get("param");
        if (msgId == START_SESSION) {
            for (Session other : sessions) {
                if (other != s && other.token != 0 && !other.host().equals(s.host()) && !other.socket.isClosed()) {
                    return reply(msgId, SESSION_REFUSED);
                }
            }
            if (s.token == 0) {
                s.token = 1 + random.nextInt(Integer.MAX_VALUE - 1);
            }
            cam.setPhone(s.host());
            return reply(msgId, (Object) s.token);
        }
        if (s.token == 0 || asInt(req.get("token"), -1) != s.token) {
            return reply(msgId, INVALID_TOKEN);
        }
        if (cam.isSleeping()) {
            return reply(msgId, UNKNOWN_ERROR);
        }
        switch (msgId) {
            case STOP_SESSION:
                s.token = 0;
                return reply(msgId, OK);
            case GET_DEVICE_INFO: {
                Map<String, Object> info = new LinkedHashMap<>();
                for (Map.Entry<String, String> e : cam.deviceAttr().entrySet()) {
                    String k = e.getKey();
                    if (k.equals("model") || k.equals("networkstatus") || k.equals("timeout")) {
                        info.put(k, Integer.parseInt(e.getValue()));
                    } else if (k.equals("runtimes")) {
                        info.put(k, Long.parseLong(e.getValue()));
                    } else {
                        info.put(k, e.getValue());
                    }
                }
                return reply(msgId, info);
            }
            case SET_CLNT_INFO:
                if (!"TCP".equalsIgnoreCase(asString(req.get("type"))) || param == null) {
                    return reply(msgId, PARAM_NOT_SUPPORTED);
                }
                s.clientInfo = true;
                cam.setPhone(asString(param));
                return reply(msgId, OK);
            case RESET_VF:
                notify(s, "vf_start", null);
                return reply(msgId, OK);
            case STOP_VF:
                return reply(msgId, OK);
            case RECORD_START:
                return reply(msgId, rvalOf(cam.startRecord()));
            case RECORD_STOP:
                return reply(msgId, rvalOf(cam.stopRecord()));
            case TAKE_PHOTO: {
                String before = cam.lastPhotoPath();
                int rval = rvalOf(cam.photo(null, true));
                if (rval != OK) {
                    return reply(msgId, rval);
                }
                String after = cam.lastPhotoPath();
                return reply(msgId, (Object) (after != null && !after.equals(before) ? after : ""));
            }
            case STOP_PHOTO:
                return reply(msgId, rvalOf(cam.photo(null, false)));
            case FORMAT:
                return reply(msgId, cam.formatSd() ? OK : NO_SD);
            case GET_THUMB: {
                MediaStore.Entry e = cam.media.find(asString(param));
                File thm = e == null ? null : cam.media.companion(MediaStore.thumbOf(e.file));
                if (!s.clientInfo) {
                    return reply(msgId, UNKNOWN_ERROR);
                }
                if (thm == null || !thm.isFile()) {
                    return reply(msgId, FILE_NOT_FOUND);
                }
                Map<String, Object> r = reply(msgId, OK);
                r.put("size", thm.length());
                r.put("type", asString(req.get("type")));
                transfers.add(new Transfer(s, asString(param), false, thm, null, 0, thm.length(), null));
                return r;
            }
            case GET_FILE: {
                if (!s.clientInfo) {
                    return reply(msgId, UNKNOWN_ERROR);
                }
                String path = asString(param);
                File f = null;
                byte[] bytes = null;
                long total;
                if (LANGUAGE_PATH.equals(path)) {
                    bytes = MediaMaker.languageJson().getBytes(StandardCharsets.UTF_8);
                    total = bytes.length;
                } else {
                    f = path == null ? null : cam.media.companion(cam.media.fileOf(path));
                    if (f == null || !f.isFile()) {
                        return reply(msgId, FILE_NOT_FOUND);
                    }
                    total = f.length();
                }
                long offset = Math.max(0, Math.min(total, asInt(req.get("offset"), 0)));
                long fetch = asInt(req.get("fetch_size"), 0);
                long size = fetch <= 0 ? total - offset : Math.min(fetch, total - offset);
                Map<String, Object> r = reply(msgId, OK);
                r.put("size", size);
                r.put("rem_size", total - offset - size);
                transfers.add(new Transfer(s, path, false, f, bytes, offset, size, null));
                return r;
            }
            case PUT_FILE: {
                if (!s.clientInfo) {
                    return reply(msgId, UNKNOWN_ERROR);
                }
                String path = asString(param);
                long size = asInt(req.get("size"), -1);
                if (path == null || size < 0) {
                    return reply(msgId, PARAM_NOT_SUPPORTED);
                }
                if (!cam.sdPresent()) {
                    return reply(msgId, NO_SD);
                }
                transfers.add(new Transfer(s, path, true, cam.firmwareTarget(path), null, 0, size,
                        asString(req.get("md5sum"))));
                return reply(msgId, OK);
            }
            case CANCEL_FILE_XFER:
                cancelPath = asString(param);
                return reply(msgId, OK);
            case GET_WIFI_SETTING: {
                String[] w = cam.wifi();
                return reply(msgId, (Object) ("AP_SSID=" + w[0] + "\nAP_PASSWD=" + w[1]));
            }
            case SET_WIFI_SETTING: {
                String ssid = null;
                String key = null;
                for (String line : String.valueOf(param).split("\n")) {
                    int eq = line.indexOf('=');
                    if (eq > 0 && line.substring(0, eq).trim().equals("AP_SSID")) {
                        ssid = line.substring(eq + 1).trim();
                    } else if (eq > 0 && line.substring(0, eq).trim().equals("AP_PASSWD")) {
                        key = line.substring(eq + 1).trim();
                    }
                }
                return reply(msgId, cam.setWifi(null, ssid, key) ? OK : PARAM_NOT_SUPPORTED);
            }
            case GET_ALL_WORK_MODE:
                return reply(msgId, Arrays.asList(cam.photoModes(), cam.videoModes()));
            case GET_CUR_WORK_MODE:
                return reply(msgId, (Object) cam.curMode());
            case SET_CUR_WORK_MODE:
                if (!cam.setCurMode(asString(param))) {
                    return reply(msgId, PARAM_NOT_SUPPORTED);
                }
                return reply(msgId, (Object) cam.curMode());
            case GET_SYSTEM_WORK_STATE:
                return reply(msgId, workState());
            case GET_SD_STATE:
                return reply(msgId, Arrays.asList(String.valueOf(cam.sdStatusCode()), String.valueOf(cam.sdFreeMb()),
                        String.valueOf(cam.sdTotalMb())));
            case GET_PRIMARY_MENU_ITEM: {
                Map<String, String> menu = cam.primaryMenu(asString(param));
                if (menu == null) {
                    return reply(msgId, PARAM_NOT_SUPPORTED);
                }
                return reply(msgId, Arrays.asList(String.join(",", menu.keySet()), String.join(",", menu.values())));
            }
            case GET_SECOND_MENU_ITEM: {
                List<Object> p = asList(param);
                CameraState.Item item = p.size() < 2 ? null : cam.secondMenu(asString(p.get(0)), asString(p.get(1)));
                if (item == null) {
                    return reply(msgId, PARAM_NOT_SUPPORTED);
                }
                List<Object> out = new ArrayList<>();
                out.add(item.value);
                out.addAll(item.options);
                return reply(msgId, out);
            }
            case SET_CUR_PARAMETER: {
                List<Object> p = asList(param);
                if (p.size() < 3 || !cam.setParameter(asString(p.get(0)), asString(p.get(1)), asString(p.get(2)))) {
                    return reply(msgId, PARAM_NOT_SUPPORTED);
                }
                return reply(msgId, Arrays.asList("Success", cam.parameter(asString(p.get(0)), asString(p.get(1)))));
            }
            case SYNC_SYSTEM_TIME:
                // the camera's clock shows the phone's local wall time (the time zone in "type" is only told)
                return reply(msgId, cam.setSystemTime(asString(param)) ? OK : PARAM_NOT_SUPPORTED);
            case GET_FILE_COUNT:
                return reply(msgId, (Object) cam.media.list().size());
            case GET_FILE_INFO_LIST:
            case GET_FILE_PATH_LIST: {
                List<Object> p = asList(param);
                List<MediaStore.Entry> all = cam.media.list();
                int start = p.size() > 0 ? asInt(p.get(0), 0) : 0;
                int end = p.size() > 1 ? asInt(p.get(1), all.size() - 1) : all.size() - 1;
                List<Object> out = new ArrayList<>();
                for (int i = Math.max(0, start); i <= end && i < all.size(); i++) {
                    MediaStore.Entry e = all.get(i);
                    if (msgId == GET_FILE_PATH_LIST) {
                        out.add(e.path);
                    } else {
                        Map<String, Object> info = new LinkedHashMap<>();
                        info.put("fileName", e.path);
                        info.put("fileCreateTime", created(e));
                        info.put("fileTimeLong", String.valueOf(e.seconds()));
                        info.put("fileSize", String.valueOf(e.size()));
                        out.add(info);
                    }
                }
                return reply(msgId, out);
            }
            case GET_FILE_INFO: {
                MediaStore.Entry e = cam.media.find(asString(param));
                if (e == null) {
                    return reply(msgId, FILE_NOT_FOUND);
                }
                return reply(msgId, (Object) (e.path + ";" + created(e) + ";" + e.seconds() + ";" + e.size()));
            }
            case DELETE_FILE:
                return reply(msgId, cam.media.delete(String.valueOf(param)) ? OK : FILE_NOT_FOUND);
            case DELETE_ALL_TYPE_FILE: {
                int kind = asInt(param, -1);
                if (kind == 1) {
                    return reply(msgId, OK);      // no voice files on this camera
                }
                if (kind != 0 && kind != 2) {
                    return reply(msgId, PARAM_NOT_SUPPORTED);
                }
                for (MediaStore.Entry e : cam.media.list(kind == 0 ? "Photo" : "Video")) {
                    cam.media.delete(e.path);
                }
                return reply(msgId, OK);
            }
            case RESET_FACTORY:
                cam.factoryReset();
                return reply(msgId, OK);
            case GET_BATTERY_INFO:
                return reply(msgId, Arrays.asList(String.valueOf(cam.battery()), cam.ac() ? "1" : "0", cam.ac() ? "1" : "0"));
            case QS_ADD_TIME:
                if (!cam.isWorking() || !"Quick Stories".equals(cam.curMode())) {
                    return reply(msgId, UNSUPPORTED);
                }
                cam.recordCommand("Quick Stories");
                return reply(msgId, (Object) "5");
            default:
                return reply(msgId, UNSUPPORTED);
        }
    }

    private static String created(MediaStore.Entry e) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(e.file.lastModified()));
    }

    private Map<String, Object> workState() {
        Map<String, String> m = cam.curAllInfo();
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("mode", m.get("mode"));
        o.put("state", Integer.parseInt(m.get("state")));
        o.put("event", Long.parseLong(m.get("event")));
        o.put("pasttime", Integer.parseInt(m.get("pasttime")));
        return o;
    }

    private void notify(Session s, String type, Object param) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("msg_id", NOTIFICATION);
        n.put("type", type);
        if (param != null) {
            n.put("param", param);
        }
        s.send(n);
    }

    private void notifyAll(String type, Object param) {
        for (Session s : sessions) {
            if (s.token != 0) {
                notify(s, type, param);
            }
        }
    }

    // CameraState.Listener
    @Override
    public void workStateChanged(String mode, int state, long event, int pastTime) {
        if (event == CameraState.EVENT_MODE && answering.get() != null) {
            return;   // a mode the app sets on the channel is told by the reply; the camera's own changes are reported
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("mode", mode);
        o.put("state", state);
        o.put("event", event);
        o.put("pasttime", pastTime);
        notifyAll("system_work_state", o);
        if (event == CameraState.AMBA_PHOTO_START) {
            notifyAll("start_photo_capture", null);
        }
    }

    @Override
    public void notification(String what) {
        if (what.startsWith("photo:")) {
            notifyAll("photo_taken", what.substring("photo:".length()));
        }
    }

    // ================================================================== data channel

    /** The open data connection, waiting up to 10 s for one. */
    private Socket dataConnection() throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        synchronized (dataLock) {
            while ((dataSocket == null || dataSocket.isClosed()) && System.currentTimeMillis() < until) {
                dataLock.wait(Math.max(1, until - System.currentTimeMillis()));
            }
            return dataSocket == null || dataSocket.isClosed() ? null : dataSocket;
        }
    }

    private void dropData(Socket d) {
        try {
            d.close();
        } catch (IOException ignored) {
        }
        transfers.clear();
    }

    private void transferLoop() {
        while (!cmdServer.isClosed()) {
            Transfer t;
            try {
                t = transfers.poll(1, TimeUnit.SECONDS);
                if (t == null) {
                    continue;
                }
                Socket d = dataConnection();
                if (d == null) {
                    transfers.clear();
                    continue;
                }
                cancelPath = null;
                if (t.put) {
                    receive(t, d);
                } else {
                    send(t, d);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void send(Transfer t, Socket d) {
        try (InputStream in = t.bytes != null ? new java.io.ByteArrayInputStream(t.bytes) : new FileInputStream(t.file)) {
            long skip = t.offset;
            while (skip > 0) {
                long n = in.skip(skip);
                if (n <= 0) {
                    break;
                }
                skip -= n;
            }
            OutputStream out = d.getOutputStream();
            byte[] buf = new byte[65536];
            long left = t.size;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                if (t.path != null && t.path.equals(cancelPath)) {
                    dropData(d);
                    return;
                }
                out.write(buf, 0, n);
                left -= n;
            }
            out.flush();
        } catch (IOException e) {
            dropData(d);
            return;
        }
        notify(t.session, "get_file_complete", t.path);
    }

    private void receive(Transfer t, Socket d) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return;
        }
        long got = 0;
        try (OutputStream o = new FileOutputStream(t.file)) {
            InputStream in = d.getInputStream();
            d.setSoTimeout(30000);
            byte[] buf = new byte[65536];
            int n;
            while (got < t.size && (n = in.read(buf, 0, (int) Math.min(buf.length, t.size - got))) > 0) {
                o.write(buf, 0, n);
                md5.update(buf, 0, n);
                got += n;
            }
        } catch (IOException e) {
            t.file.delete();
            dropData(d);
            return;
        }
        String have = String.format("%032x", new BigInteger(1, md5.digest()));
        if (got != t.size || (t.md5 != null && !t.md5.isEmpty() && !have.equalsIgnoreCase(t.md5))) {
            t.file.delete();
            notify(t.session, "error", -1);
            return;
        }
        cam.firmwareReceived(t.file);
        notify(t.session, "put_file_complete", t.path);
        // the camera installs the firmware it was given
        cam.upgrade();
    }

    // ================================================================== tiny JSON

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object read(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != j.s.length()) {
                throw new IllegalArgumentException("trailing text");
            }
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private IllegalArgumentException bad() {
            return new IllegalArgumentException("bad JSON at " + i);
        }

        private Object value() {
            ws();
            if (i >= s.length()) {
                throw bad();
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (i < s.length() && s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    if (i >= s.length() || s.charAt(i++) != ':') {
                        throw bad();
                    }
                    m.put(k, value());
                    ws();
                    if (i >= s.length()) {
                        throw bad();
                    }
                    char d = s.charAt(i++);
                    if (d == '}') {
                        return m;
                    }
                    if (d != ',') {
                        throw bad();
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (i < s.length() && s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (i >= s.length()) {
                        throw bad();
                    }
                    char d = s.charAt(i++);
                    if (d == ']') {
                        return l;
                    }
                    if (d != ',') {
                        throw bad();
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String num = s.substring(start, i);
            if (num.isEmpty()) {
                throw bad();
            }
            if (num.contains(".") || num.contains("e") || num.contains("E")) {
                return Double.parseDouble(num);
            }
            return Long.parseLong(num);
        }

        private String string() {
            if (i >= s.length() || s.charAt(i) != '"') {
                throw bad();
            }
            i++;
            StringBuilder b = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n':
                            b.append('\n');
                            break;
                        case 't':
                            b.append('\t');
                            break;
                        case 'r':
                            b.append('\r');
                            break;
                        case 'b':
                            b.append('\b');
                            break;
                        case 'f':
                            b.append('\f');
                            break;
                        case 'u':
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                            break;
                        default:
                            b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
            throw bad();
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(StringBuilder b, Object o) {
            if (o == null) {
                b.append("null");
            } else if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                    b.append(first ? "" : ",");
                    write(b, e.getKey());
                    b.append(':');
                    write(b, e.getValue());
                    first = false;
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object x : (List<Object>) o) {
                    b.append(first ? "" : ",");
                    write(b, x);
                    first = false;
                }
                b.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                b.append(o);
            } else {
                String s = o.toString();
                b.append('"');
                for (int k = 0; k < s.length(); k++) {
                    char c = s.charAt(k);
                    switch (c) {
                        case '"':
                            b.append("\\\"");
                            break;
                        case '\\':
                            b.append("\\\\");
                            break;
                        case '\n':
                            b.append("\\n");
                            break;
                        case '\r':
                            b.append("\\r");
                            break;
                        case '\t':
                            b.append("\\t");
                            break;
                        default:
                            if (c < 0x20) {
                                b.append(String.format("\\u%04x", (int) c));
                            } else {
                                b.append(c);
                            }
                    }
                }
                b.append('"');
            }
        }
    }
}
