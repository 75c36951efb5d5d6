/*
 * Camera stand-in (dev/test only): the camera's HTTP server on port 80 (hi3510 CGIs, firmware
 * upload POST, plain GET of the files on its card with an exact Content-Length), and the firmware
 * server on port 8041 (/firmware/info.json listing + the files of a folder). Stands in for the
 * camera DEVICE's web server and the maker's firmware server. Replies as the app's parsers read
 * them: `var key="value";\r\n` lines, `;` lists, JSON arrays, "Success".
 */
package standin.camera;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class HttpPort {

    private final CameraState cam;
    private final File firmwareDir;     // non-null: this is the firmware server
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "camera-standin-http");
        t.setDaemon(true);
        return t;
    });

    /** The camera's web server (firmwareDir null) or the firmware server (serving firmwareDir under /firmware/). */
    HttpPort(CameraState cam, InetAddress bind, int port, File firmwareDir) throws IOException {
        this.cam = cam;
        this.firmwareDir = firmwareDir;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(bind, port));
        Thread t = new Thread(this::acceptLoop, "camera-standin-http-" + port);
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

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                try {
                    pool.execute(() -> serve(s));
                } catch (java.util.concurrent.RejectedExecutionException stopping) {
                    s.close(); // accepted while stopping: close it rather than leave the client waiting
                    return;
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    // ================================================================== request / reply

    private static final class Request {
        String method;
        String path;
        String query = "";
        final Map<String, String> headers = new LinkedHashMap<>();
        InputStream body;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            b.write(c);
        }
        // Null is returned only when the stream ends before any byte of the line has been read, so
        // a final line that has no "\n" is still returned.
        if (c < 0 && b.size() == 0) {
            return null;
        }
        String s = b.toString("ISO-8859-1");
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String line = readLine(in);
            if (line == null || line.trim().isEmpty()) {
                return;
            }
            Request r = new Request();
            // the target may hold raw spaces ("record.cgi?-cmd=Quick Stories"): method first, version last
            String l = line.trim();
            int sp = l.indexOf(' ');
            int last = l.lastIndexOf(' ');
            r.method = sp < 0 ? l : l.substring(0, sp).toUpperCase(Locale.ROOT);
            String target = sp < 0 ? "/" : (last > sp && l.substring(last + 1).startsWith("HTTP/")
                    ? l.substring(sp + 1, last) : l.substring(sp + 1)).trim();
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            r.path = decode(q < 0 ? target : target.substring(0, q));
            r.query = q < 0 ? "" : target.substring(q + 1);
            String h;
            while ((h = readLine(in)) != null && !h.isEmpty()) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            r.body = in;
            cam.setPhone(socket.getInetAddress().getHostAddress());
            handle(r, out);
            out.flush();
        } catch (IOException ignored) {
            // client went away
        }
    }

    private static void reply(OutputStream out, int code, String type, byte[] body, boolean head) throws IOException {
        String reason = code == 200 ? "OK" : code == 206 ? "Partial Content" : code == 404 ? "Not Found"
                : code == 400 ? "Bad Request" : code == 503 ? "Service Unavailable" : "Error";
        // Every reply carries "Connection: close" and serve closes the socket afterwards, so each
        // connection handles exactly one request.
        String headers = "HTTP/1.1 " + code + " " + reason + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(headers.getBytes(StandardCharsets.ISO_8859_1));
        if (!head) {
            out.write(body);
        }
    }

    private static void text(OutputStream out, int code, String body) throws IOException {
        reply(out, code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), false);
    }

    /** `var key="value";\r\n` per pair. */
    static String vars(Map<String, String> m) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            sb.append("var ").append(e.getKey()).append("=\"").append(e.getValue()).append("\";\r\n");
        }
        return sb.toString();
    }

    static String vars(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return vars(m);
    }

    private static String decode(String s) {
        try {
            // Unlike plain URLDecoder form decoding, which turns "+" into a space, the "+" is
            // escaped first so it survives as a literal plus: "a+b" decodes to "a+b", while
            // "a%20b" still decodes to "a b".
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    /** "-start=1&-end=5", "&-name=x", "-format&-partition=1" -> {start=1,end=5} / {name=x} / {format=, partition=1}. */
    static Map<String, String> params(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : query.split("&")) {
            String p = part.trim();
            if (p.isEmpty()) {
                continue;
            }
            if (p.startsWith("-")) {
                p = p.substring(1);
            }
            int eq = p.indexOf('=');
            String key = eq < 0 ? p : p.substring(0, eq);
            m.put(decode(key).toLowerCase(Locale.ROOT), eq < 0 ? "" : decode(p.substring(eq + 1)));
        }
        return m;
    }

    // ================================================================== dispatch

    private void handle(Request r, OutputStream out) throws IOException {
        boolean head = r.method.equals("HEAD");
        if (firmwareDir != null) {
            serveFirmwareServer(r, out, head);
            return;
        }
        if (cam.isSleeping()) {
            text(out, 503, "sleeping");
            return;
        }
        String p = r.path;
        if (cam.type.isAmba() && p.startsWith("/cgi-bin/")) {
            // an Amba camera's web server only serves files; its commands go over TCP 7878
            text(out, 404, "");
            return;
        }
        if (p.startsWith("/cgi-bin/hi3510/")) {
            String cgi = p.substring("/cgi-bin/hi3510/".length());
            if (cgi.endsWith(".cgi")) {
                cgi = cgi.substring(0, cgi.length() - 4);
            }
            cgi = cgi.toLowerCase(Locale.ROOT);
            if (r.method.equals("POST") && cgi.equals("fileupload")) {
                upload(r, out);
                return;
            }
            cgi(cgi, params(r.query), out);
            return;
        }
        if (!r.method.equals("GET") && !head) {
            text(out, 400, "bad method");
            return;
        }
        serveCardFile(r, out, head);
    }

    // ------------------------------------------------------------------ files on the card

    private void serveCardFile(Request r, OutputStream out, boolean head) throws IOException {
        String p = r.path;
        File f;
        if (p.startsWith("/thumb/")) {
            MediaStore.Entry e = cam.media.find(p.substring("/thumb".length()));
            f = e == null ? null : cam.media.companion(MediaStore.thumbOf(e.file));
        } else {
            f = cam.media.companion(cam.media.fileOf(p));
        }
        if (f == null || !f.isFile()) {
            text(out, 404, "no such file");
            return;
        }
        sendFile(out, f, r.headers.get("range"), head);
    }

    static String contentType(String name) {
        String n = name.toUpperCase(Locale.ROOT);
        if (n.endsWith(".JPG") || n.endsWith(".THM")) {
            return "image/jpeg";
        }
        if (n.endsWith(".MP4") || n.endsWith(".LRV")) {
            return "video/mp4";
        }
        if (n.endsWith(".JSON")) {
            return "application/json";
        }
        return "application/octet-stream";
    }

    /** The whole file (exact Content-Length) or one "bytes=a-b" range. */
    static void sendFile(OutputStream out, File f, String range, boolean head) throws IOException {
        long len = f.length();
        long from = 0;
        long to = len - 1;
        int code = 200;
        // A multi-range header such as "bytes=0-9,20-29" is not honoured; the whole file goes out
        // with 200, which HTTP/1.1 permits a server to do instead of sending a
        // multipart/byteranges reply.
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ab = range.substring(6).split("-", -1);
            try {
                if (!ab[0].isEmpty()) {
                    from = Long.parseLong(ab[0].trim());
                    if (ab.length > 1 && !ab[1].isEmpty()) {
                        to = Math.min(len - 1, Long.parseLong(ab[1].trim()));
                    }
                } else if (ab.length > 1 && !ab[1].isEmpty()) {
                    // Suffix form: with a 1000-byte file, "bytes=-300" gives from 700 and keeps to
                    // at 999, so the last 300 bytes go out with 206 and Content-Range bytes
                    // 700-999/1000.
                    from = Math.max(0, len - Long.parseLong(ab[1].trim()));
                }
                // The code is set only after both numbers have parsed, so a malformed range such
                // as "bytes=x-5" lands in the catch and the whole file is sent with 200.
                code = 206;
            } catch (NumberFormatException ignored) {
                from = 0;
                to = len - 1;
            }
            if (from >= len && len > 0) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + len
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
        }
        long count = Math.max(0, to - from + 1);
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(code).append(code == 206 ? " Partial Content" : " OK").append("\r\n")
                .append("Content-Type: ").append(contentType(f.getName())).append("\r\n")
                .append("Content-Length: ").append(count).append("\r\n")
                .append("Accept-Ranges: bytes\r\n");
        if (code == 206) {
            h.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(len).append("\r\n");
        }
        h.append("Connection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (head) {
            return;
        }
        try (InputStream in = new FileInputStream(f)) {
            long skipped = 0;
            while (skipped < from) {
                long n = in.skip(from - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            byte[] buf = new byte[16384];
            long left = count;
            int n;
            // The read size is capped at the bytes still owed, so a ranged reply never sends more
            // than the Content-Length it announced, even though the file continues after to.
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    // ------------------------------------------------------------------ firmware upload (POST fileupload.cgi)

    /**
     * Body as UpgradeManager sends it: `name="sd"; filename="<file>"\r\n--<boundary>\r\n\r\n<bytes>\r\n--<boundary>--\r\n`
     * (a regular multipart part, with its leading --boundary and headers, is read the same way).
     */
    private void upload(Request r, OutputStream out) throws IOException {
        long length;
        try {
            length = Long.parseLong(r.headers.getOrDefault("content-length", "-1").trim());
        } catch (NumberFormatException e) {
            length = -1;
        }
        String ctype = r.headers.getOrDefault("content-type", "");
        int b = ctype.toLowerCase(Locale.ROOT).indexOf("boundary=");
        String boundary = b < 0 ? null : ctype.substring(b + 9).trim().replace("\"", "");
        InputStream in = r.body;
        // head: up to the first blank line
        ByteArrayOutputStream headBytes = new ByteArrayOutputStream();
        int matched = 0;
        byte[] end = {'\r', '\n', '\r', '\n'};
        while (matched < 4 && headBytes.size() < 8192) {
            int c = in.read();
            if (c < 0) {
                break;
            }
            headBytes.write(c);
            matched = c == end[matched] ? matched + 1 : (c == '\r' ? 1 : 0);
        }
        String head = headBytes.toString("UTF-8");
        int fn = head.indexOf("filename=\"");
        String name = fn < 0 ? "firmware.sw" : head.substring(fn + 10, Math.max(fn + 10, head.indexOf('"', fn + 10)));
        long trailer = boundary == null ? 0 : ("\r\n--" + boundary + "--\r\n").length();
        long dataLen = length < 0 ? Long.MAX_VALUE : length - headBytes.size() - trailer;
        File target = cam.firmwareTarget(name);
        long got = 0;
        try (OutputStream o = new FileOutputStream(target)) {
            byte[] buf = new byte[16384];
            int n;
            while (got < dataLen && (n = in.read(buf, 0, (int) Math.min(buf.length, dataLen - got))) > 0) {
                o.write(buf, 0, n);
                got += n;
            }
        }
        // drain the trailer
        for (long i = 0; i < trailer && in.read() >= 0; i++) {
            // nothing
        }
        if (length >= 0 && got != dataLen) {
            target.delete();
            text(out, 400, vars("upload", "failed"));
            return;
        }
        cam.firmwareReceived(target);
        text(out, 200, vars("upload", "ok", "name", target.getName(), "size", String.valueOf(got)));
    }

    // ------------------------------------------------------------------ the firmware server (port 8041)

    private void serveFirmwareServer(Request r, OutputStream out, boolean head) throws IOException {
        String p = r.path;
        if (!p.startsWith("/firmware/")) {
            text(out, 404, "not found");
            return;
        }
        String name = p.substring("/firmware/".length());
        File f = new File(firmwareDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..")) {
            text(out, 404, "not found");
            return;
        }
        if (name.equals("info.json") && !f.isFile()) {
            // the listing: a JSON array of {"name": <file>} for the files in the folder
            StringBuilder sb = new StringBuilder("[");
            File[] files = firmwareDir.listFiles();
            List<String> names = new ArrayList<>();
            if (files != null) {
                for (File x : files) {
                    if (x.isFile() && !x.getName().startsWith(".")) {
                        names.add(x.getName());
                    }
                }
            }
            names.sort(null);
            for (int i = 0; i < names.size(); i++) {
                sb.append(i == 0 ? "" : ",").append("{\"name\":\"").append(names.get(i).replace("\"", "\\\"")).append("\"}");
            }
            sb.append("]");
            reply(out, 200, "application/json", sb.toString().getBytes(StandardCharsets.UTF_8), head);
            return;
        }
        if (!f.isFile()) {
            text(out, 404, "not found");
            return;
        }
        sendFile(out, f, r.headers.get("range"), head);
    }

    // ================================================================== the CGIs

    private static String csv(List<String> l) {
        return String.join(",", l);
    }

    /** Item/mode name as the app sent it (HttpProxy drops spaces): exact, else ignoring spaces and case. */
    private static String match(String want, Iterable<String> names) {
        if (want == null) {
            return null;
        }
        for (String n : names) {
            if (n.equals(want)) {
                return n;
            }
        }
        String w = want.replace(" ", "");
        for (String n : names) {
            if (n.replace(" ", "").equalsIgnoreCase(w)) {
                return n;
            }
        }
        return want;
    }

    private List<String> allModes() {
        List<String> l = new ArrayList<>(cam.videoModes());
        l.addAll(cam.photoModes());
        l.add("System");
        return l;
    }

    private MediaStore.Entry entry(String name) {
        return name == null ? null : cam.media.find(name);
    }

    /** Range of a 1-based (HiSilicon) or 0-based (SigmaStar) inclusive start..end over the list. */
    private List<MediaStore.Entry> page(List<MediaStore.Entry> all, Map<String, String> q) {
        boolean zeroBased = cam.type.isSigmastar();
        int start = CameraState.leadingInt(q.get("start"), zeroBased ? 0 : 1);
        int end = CameraState.leadingInt(q.get("end"), all.size() - (zeroBased ? 1 : 0));
        int from = zeroBased ? start : Math.max(1, start) - 1;
        int to = zeroBased ? end : end - 1;
        List<MediaStore.Entry> out = new ArrayList<>();
        for (int i = Math.max(0, from); i <= to && i < all.size(); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void cgi(String cgi, Map<String, String> q, OutputStream out) throws IOException {
        String result;
        switch (cgi) {
            case "getdeviceattr":
                text(out, 200, vars(cam.deviceAttr()));
                return;
            case "keepalive":
                text(out, 200, vars("keepalive", "1"));
                return;

            // ---------------------------------------------------------- files
            case "getfilecount":
                text(out, 200, vars("count", String.valueOf(cam.media.list().size())));
                return;
            case "getfiletypecount": {
                int videos = cam.media.list(cam.type == CameraType.SSC8826 ? "Normal" : "Video").size();
                text(out, 200, vars("videocount", String.valueOf(videos),
                        "eventcount", String.valueOf(cam.media.list("Emr").size()),
                        "imagecount", String.valueOf(cam.media.list("Photo").size())));
                return;
            }
            case "getdirname":
                text(out, 200, vars("value", cam.type.hasTypeFolders() ? "Normal,Emr,Photo" : "100MEDIA"));
                return;
            case "getfilelist": {
                String kind = q.get("type");
                List<MediaStore.Entry> all = kind == null ? cam.media.list() : cam.media.list(kind);
                StringBuilder sb = new StringBuilder();
                for (MediaStore.Entry e : page(all, q)) {
                    sb.append(e.path).append(';');
                }
                text(out, 200, sb.toString());
                return;
            }
            case "getfilelistinfoios": {
                StringBuilder sb = new StringBuilder("[");
                boolean first = true;
                for (MediaStore.Entry e : page(cam.media.list(), q)) {
                    sb.append(first ? "" : ",").append("{\"path\":").append(json(e.path))
                            .append(",\"create\":").append(json(e.created()))
                            .append(",\"time\":").append(json(String.valueOf(e.seconds())))
                            .append(",\"size\":").append(json(String.valueOf(e.size()))).append('}');
                    first = false;
                }
                text(out, 200, sb.append(']').toString());
                return;
            }
            case "getfileinfo": {
                MediaStore.Entry e = entry(q.get("name"));
                if (e == null) {
                    text(out, 404, vars("error", "no such file"));
                    return;
                }
                text(out, 200, vars("path", e.path, "size", String.valueOf(e.size()), "create", e.created(),
                        "time", String.valueOf(e.seconds())));
                return;
            }
            case "deletefile":
                if (cam.media.delete(q.getOrDefault("name", ""))) {
                    text(out, 200, "Success");
                } else {
                    text(out, 404, "Failed");
                }
                return;
            case "deleteallfiles":
                cam.media.deleteAll();
                text(out, 200, "Success");
                return;
            case "sdcommand":
                if (q.containsKey("format")) {
                    boolean ok = cam.formatSd();
                    text(out, 200, vars("sdstatus", ok ? "1" : "0"));
                } else {
                    text(out, 400, "Failed");
                }
                return;
            case "upgrade":
                if (cam.upgrade()) {
                    text(out, 200, vars("upgrade", "1", "softversion", cam.softVersion()));
                } else {
                    text(out, 404, vars("upgrade", "0"));
                }
                return;

            // ---------------------------------------------------------- power and card
            case "getbatterycapacity":
                text(out, 200, vars("capacity", String.valueOf(cam.battery()), "charge", cam.ac() ? "1" : "0",
                        "ac", cam.ac() ? "1" : "0"));
                return;
            case "getsdstate": {
                long total = cam.sdTotalMb();
                long free = cam.sdFreeMb();
                Map<String, String> m = new LinkedHashMap<>();
                m.put("sdstatus", String.valueOf(cam.sdStatusCode()));
                m.put("sdtotalspace", total + " MB");
                m.put("sdfreespace", free + " MB");
                m.put("sdstate", cam.sdStateWord());
                m.put("total", total + " MB");
                m.put("used", (total - free) + " MB");
                text(out, 200, vars(m));
                return;
            }
            case "sleep":
                text(out, 200, "Success");
                cam.sleep();
                return;

            // ---------------------------------------------------------- named work modes and menus
            case "getallworkmode":
                if (cam.type.isOldHi()) {
                    text(out, 404, "Failed");
                    return;
                }
                text(out, 200, vars("photo", csv(cam.photoModes()), "video", csv(cam.videoModes())));
                return;
            case "getcurworkmode": {
                if (cam.type.isOldHi()) {
                    text(out, 200, vars("workmode", String.valueOf(cam.oldWorkMode())));
                    return;
                }
                String mode = cam.curMode();
                // "value" names the mode's fast-setting item (the app asks getsecondmenuitem / setcurparameter with it)
                String fast = CameraState.fastSettingItem(mode);
                text(out, 200, fast == null ? vars("workmode", mode) : vars("workmode", mode, "value", fast));
                return;
            }
            case "setcurworkmode":
                ok(out, cam.setCurMode(match(q.get("workmode"), allModes())));
                return;
            case "getprimarymenuitem": {
                Map<String, String> menu = cam.primaryMenu(match(q.get("workmode"), allModes()));
                if (menu == null) {
                    text(out, 404, "Failed");
                    return;
                }
                text(out, 200, vars("item", csv(new ArrayList<>(menu.keySet())), "cur", csv(new ArrayList<>(menu.values()))));
                return;
            }
            case "getsecondmenuitem":
            case "getcurparameter": {
                String mode = match(q.get("workmode"), allModes());
                Map<String, String> menu = cam.primaryMenu(mode);
                CameraState.Item item = menu == null ? null : cam.secondMenu(mode, match(q.get("name"), menu.keySet()));
                if (item == null) {
                    text(out, 404, "Failed");
                    return;
                }
                text(out, 200, cgi.equals("getcurparameter") ? vars("value", item.value)
                        : vars("item", csv(item.options), "value", item.value));
                return;
            }
            case "setcurparameter": {
                String mode = match(q.get("workmode"), allModes());
                Map<String, String> menu = cam.primaryMenu(mode);
                if (menu == null) {
                    ok(out, false);
                    return;
                }
                String name = match(q.get("name"), menu.keySet());
                CameraState.Item item = cam.secondMenu(mode, name);
                String value = item == null ? q.get("value") : match(q.get("value"), item.options);
                ok(out, cam.setParameter(mode, name, value));
                return;
            }

            // ---------------------------------------------------------- system
            case "getwifi": {
                String[] w = cam.wifi();
                text(out, 200, vars("wifissid", w[0], "wifikey", w[1]));
                return;
            }
            case "setwifi":
                ok(out, cam.setWifi(q.get("mode"), q.get("wifissid"), q.get("wifikey")));
                return;
            case "reset":
                cam.factoryReset();
                text(out, 200, "Success");
                return;
            case "setsystime":
                ok(out, cam.setSystemTime(q.get("time")));
                return;
            case "getcamerastatus":
                // "Var" as HttpProxy.doForGetCameraStatus splits on it
                text(out, 200, "Var count=\"" + cam.cameraCount() + "\";\r\nVar status=\"" + cam.cameraStatus() + "\";\r\n");
                return;
            case "setcamerastatus":
                ok(out, cam.setCameraStatus(CameraState.leadingInt(q.get("status"), -1)));
                return;

            // ---------------------------------------------------------- shutter
            case "record": {
                String cmd = q.getOrDefault("cmd", "");
                if (cmd.equals("start")) {
                    result = cam.startRecord();
                } else if (cmd.equals("stop")) {
                    result = cam.stopRecord();
                    if ("idle".equals(result)) {
                        result = "stop failed";
                    }
                } else {
                    result = cam.recordCommand(cmd);
                }
                shutter(out, result);
                return;
            }
            case "photo":
                shutter(out, cam.photo(q.get("type"), !"stop".equals(q.get("cmd"))));
                return;
            case "exitquickrec":
                cam.exitQuickRecord();
                text(out, 200, "Success");
                return;
            case "getcurallinfo":
                text(out, 200, vars(cam.type.isOldHi() ? cam.oldAllInfo() : cam.curAllInfo()));
                return;
            case "getallinfo":
                if (cam.type.isOldHi()) {
                    text(out, 200, vars(cam.oldAllInfo()));
                } else {
                    Map<String, String> m = cam.curAllInfo();
                    m.put("mode", String.valueOf(packedMode(m.get("mode"))));
                    text(out, 200, vars(m));
                }
                return;

            // ---------------------------------------------------------- old protocol
            case "getworkmode":
                text(out, 200, vars("workmode", String.valueOf(cam.oldWorkMode())));
                return;
            case "setworkmode":
                ok(out, cam.setOldWorkMode(CameraState.leadingInt(q.get("workmode"), -1)));
                return;
            case "getworkstate":
                text(out, 200, vars("workstate", String.valueOf(cam.oldState())));
                return;
            case "getcapability":
            case "getparameter": {
                CameraState.Item item = cam.oldParam(CameraState.leadingInt(q.get("workmode"), -1),
                        CameraState.leadingInt(q.get("param"), -1));
                if (item == null) {
                    text(out, 404, "Failed");
                    return;
                }
                text(out, 200, cgi.equals("getcapability") ? vars("capability", csv(item.options)) : vars("value", item.value));
                return;
            }
            case "setparameter":
                ok(out, cam.setOldParam(CameraState.leadingInt(q.get("workmode"), -1),
                        CameraState.leadingInt(q.get("param"), -1), q.get("value")));
                return;
            default:
                break;
        }
        // get<stem> / set<stem> of the old settings (getvideoinfo, setlooprecord?-enable=1, ...)
        if (cgi.startsWith("get") && cam.setting(cgi.substring(3)) != null) {
            text(out, 200, vars(cam.setting(cgi.substring(3))));
            return;
        }
        if (cgi.startsWith("set") && cam.setting(cgi.substring(3)) != null) {
            ok(out, cam.changeSetting(cgi.substring(3), q));
            return;
        }
        text(out, 404, "unknown cgi " + cgi);
    }

    /** "Success" (200) or "Failed" (400), as the presenters compare the trimmed body and the HTTP code. */
    private static void ok(OutputStream out, boolean ok) throws IOException {
        text(out, ok ? 200 : 400, ok ? "Success" : "Failed");
    }

    /** Shutter reply: errorcode 0 on success, else the camera's error code (the old app shows it). */
    private static void shutter(OutputStream out, String error) throws IOException {
        text(out, 200, vars("errorcode", error == null ? "0" : CameraState.errorCode(error)));
    }

    /** The packed number of a named mode (getallinfo on a new camera). */
    static int packedMode(String mode) {
        if (mode == null) {
            return -1;
        }
        switch (mode) {
            case "Normal Photo":
                return 0;
            case "Timing Photo":
                return 1;
            case "Raw Photo":
                return 2;
            case "Burst Photo":
                return 10;
            case "Timelapse Photo":
                return 11;
            case "Normal Video":
            case "Quick Video":
            case "Quick Stories":
                return 20;
            case "Car Looping":
            case "Loop Video":
                return 21;
            case "Timelapse Video":
                return 22;
            case "Video and Photo":
                return 23;
            case "Slow Motion":
                return 24;
            default:
                return -1;
        }
    }
}
