/*
 * Runs a request/reply protocol over one TCP socket and turns replies and unsolicited
 * notifications into listener events. connect opens the socket and starts a reader thread;
 * readLoop cuts the stream into top-level JSON objects, and onMessage passes notifications to
 * onNotification and hands a reply to the one thread blocked in request. request serializes
 * callers with requestLock, records the expected msg_id under replyLock, writes, and waits for a
 * match, the deadline or a closed socket. Public commands check rval through accepted and reshape
 * the reply's param into an event. Later requests carry the token startSession stored, or 0 before
 * it.
 */
package com.ralvelix.socket;

import android.util.Log;

import com.ralvelix.model.AmbaDataModel;
import com.selnelor.dv.live.SyncStateMessageStr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TimeZone;

import static com.ralvelix.socket.AmbaProtocol.*;

/**
 * Command channel to an Amba camera (TCP 7878, JSON messages, see AmbaProtocol). Every command
 * method sends one request, waits for its reply on the calling thread, reports the reply to the
 * listener as an event and returns true when the camera answered rval 0. Notifications the camera
 * sends on its own are reported from the reading thread.
 */
public class CmdChannelWIFI {
    private static final String TAG = "CmdChannelWIFI";
    /**
     * Bounds only the TCP handshake in connect; no read timeout is set, so the reader thread
     * blocks until data arrives or the socket closes.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * Counted from just after the request is flushed; when it passes, request returns null and the
     * caller reports false.
     */
    private static final int REPLY_TIMEOUT_MS = 10000;

    /** The channel that last connected; the data channel sends its cancel request through it. */
    private static volatile CmdChannelWIFI activeChannel;

    /** Session token the camera returned in START_SESSION (0 before). */
    public int mSessionId;

    /**
     * Volatile because the reader thread dispatches notifications while setmListener may swap the
     * listener from another thread; dispatch reads it once into a local.
     */
    private volatile IChannelListener mListener;
    private String ip;
    private int port = CMD_PORT;

    /**
     * These three are replaced under the instance lock in connect and closeSocket but read without
     * it by request and isConnected, hence volatile.
     */
    private volatile Socket socket;
    private volatile OutputStream outputStream;
    private volatile Thread readerThread;

    /** One request in flight at a time. */
    private final Object requestLock = new Object();
    /** Guards pendingMsgId and pendingReply. */
    private final Object replyLock = new Object();
    /**
     * msg_id of the request now waiting, or -1 when none; replies are matched on msg_id alone,
     * with no sequence number.
     */
    private int pendingMsgId = -1;
    /**
     * Set by the reader thread in onMessage, then taken and cleared by the waiting request.
     */
    private JSONObject pendingReply;

    public CmdChannelWIFI(IChannelListener listener) {
        this.mListener = listener;
    }

    /**
     * Takes effect on the next connect. With ip still null or a port outside 0..65535,
     * InetSocketAddress throws IllegalArgumentException, which connect catches and reports as
     * false.
     */
    public void setIP(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public void setmListener(IChannelListener listener) {
        this.mListener = listener;
    }

    /**
     * Cleared only by disConnect, not when the reader ends on its own, so the returned channel may
     * have a closed socket; its requests then return null.
     */
    public static CmdChannelWIFI getActiveChannel() {
        return activeChannel;
    }

    /* ------------------------------------------------------------------ connection */

    /**
     * Opens the TCP connection unless it is already open.
     */
    public synchronized boolean connect() {
        // isConnected also requires a live reader thread, so a socket whose reader has ended
        // counts as down and is reopened.
        if (isConnected()) {
            return true;
        }
        // Resets the fields of any half-dead connection and wakes a waiting request before new
        // ones are set.
        closeSocket();
        try {
            Socket newSocket = new Socket();
            newSocket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            // Disables Nagle's algorithm so each small JSON request is sent at once instead of
            // being held back for coalescing.
            newSocket.setTcpNoDelay(true);
            // Published before the reader starts, so readLoop's final check socket == ownSocket
            // holds for this connection.
            socket = newSocket;
            outputStream = newSocket.getOutputStream();
            // Decoding to chars lets readLoop count braces on whole characters, so multi-byte
            // UTF-8 text cannot be split mid-character.
            Reader reader = new InputStreamReader(newSocket.getInputStream(), StandardCharsets.UTF_8);
            // Each reader is bound to its own socket, so a reader of an earlier connection that
            // exits late does not close a newer one.
            readerThread = new Thread(() -> readLoop(newSocket, reader), "amba-cmd-reader");
            // Daemon so a reader blocked in read does not keep the process alive.
            readerThread.setDaemon(true);
            readerThread.start();
            activeChannel = this;
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Log.d(TAG, "connect " + ip + ":" + port + " failed: " + e.getMessage());
            // Leaves socket, outputStream and readerThread null so isConnected stays false after a
            // failed attempt.
            closeSocket();
            return false;
        }
    }

    /**
     * request polls this while waiting, so a dropped connection ends the wait before the deadline.
     */
    private boolean isConnected() {
        Socket current = socket;
        Thread reader = readerThread;
        return current != null && current.isConnected() && !current.isClosed()
                && reader != null && reader.isAlive();
    }

    /**
     * Zeroing the token means any request before the next startSession sends token 0.
     */
    public synchronized void disConnect() {
        closeSocket();
        mSessionId = 0;
        if (activeChannel == this) {
            activeChannel = null;
        }
    }

    /**
     * Drops the connection and opens a new session, off the calling thread.
     */
    public void reConnect() {
        // Runs off the caller because connect can block up to CONNECT_TIMEOUT_MS and startSession
        // up to REPLY_TIMEOUT_MS; the outcome is seen only through listener events.
        Thread thread = new Thread(() -> {
            disConnect();
            if (connect()) {
                startSession();
            }
        }, "amba-cmd-reconnect");
        thread.start();
    }

    /**
     * Synchronized on the instance like connect and disConnect, so the three connection fields are
     * never seen half-replaced by those methods.
     */
    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                // Closing makes the reader's blocked read fail or return -1, which ends readLoop.
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        outputStream = null;
        // Only drops the reference; the thread finishes on its own once its read fails.
        readerThread = null;
        // Wakes a request waiting for a reply; with socket now null, isConnected is false and the
        // request returns null instead of waiting out the full timeout.
        synchronized (replyLock) {
            replyLock.notifyAll();
        }
    }

    /* ------------------------------------------------------------------ reading */

    private void readLoop(Socket ownSocket, Reader reader) {
        // The camera sends bare JSON objects with no length prefix or delimiter; depth counts
        // braces outside strings, and inString and escaped track string literals so braces and
        // quotes inside values are ignored. Example: for {"a":"}"}{"b":1} the quoted brace is
        // skipped, depth goes 1 then 0 at the last brace of the first object, onMessage gets it,
        // and the next '{' starts a new buffer.
        StringBuilder message = new StringBuilder();
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        try {
            int c;
            while ((c = reader.read()) != -1) {
                char ch = (char) c;
                // Between objects, any character before the next '{' (whitespace, newlines) is
                // dropped, and the buffer is cleared only when a new object starts.
                if (depth == 0) {
                    if (ch != '{') {
                        continue;
                    }
                    message.setLength(0);
                }
                message.append(ch);
                if (inString) {
                    // A backslash marks the next char as escaped, so \" inside a string does not
                    // end it.
                    if (escaped) {
                        escaped = false;
                    } else if (ch == '\\') {
                        escaped = true;
                    } else if (ch == '"') {
                        inString = false;
                    }
                    continue;
                }
                if (ch == '"') {
                    inString = true;
                } else if (ch == '{') {
                    depth++;
                } else if (ch == '}') {
                    // Nested objects raise and lower depth in between; for {"p":{"x":1}} it goes
                    // 1, 2, 1, 0, and only the final 0 completes a message.
                    depth--;
                    if (depth == 0) {
                        // Runs on the reader thread, so notification callbacks and reply hand-off
                        // happen here and a slow listener delays every later message.
                        onMessage(message.toString());
                    }
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "command channel closed: " + e.getMessage());
        }
        // Closes only if this is still the current connection; after a reconnect socket points
        // elsewhere and is left alone.
        synchronized (this) {
            if (socket == ownSocket) {
                closeSocket();
            }
        }
    }

    private void onMessage(String text) {
        JSONObject object;
        try {
            // Text that is not valid JSON is logged and dropped, and reading continues with the
            // next object.
            object = new JSONObject(text);
        } catch (JSONException e) {
            Log.d(TAG, "bad message: " + text);
            return;
        }
        // A message without msg_id gets -1, which equals pendingMsgId when nothing waits; it is
        // then stored but cleared by the next request before it writes.
        int msgId = object.optInt(KEY_MSG_ID, -1);
        // A message with the notification msg_id counts as a notification only without rval; with
        // rval it is treated as a reply to a request of that id.
        if (msgId == MSG_NOTIFICATION && !object.has(KEY_RVAL)) {
            onNotification(object);
            return;
        }
        synchronized (replyLock) {
            // Only the single outstanding request can be matched; any other msg_id is logged and
            // dropped.
            if (msgId == pendingMsgId) {
                pendingReply = object;
                replyLock.notifyAll();
            } else {
                Log.d(TAG, "reply without request: " + text);
            }
        }
    }

    private void onNotification(JSONObject object) {
        String type = object.optString(KEY_TYPE);
        Object param = object.opt(KEY_PARAM);
        // Payload forms differ by type: work state as a SyncStateMessageStr in data, error code as
        // an Integer in data, the rest as text params.
        switch (type) {
            case NOTIFY_SYSTEM_WORK_STATE:
                // A work-state notification whose param is not a JSON object raises no event.
                if (param instanceof JSONObject) {
                    dispatch(EVENT_SYSTEM_WORK_STATE, toWorkState((JSONObject) param));
                }
                break;
            case NOTIFY_START_PHOTO_CAPTURE:
                dispatch(EVENT_PHOTO_START, null);
                break;
            case NOTIFY_PHOTO_TAKEN:
                dispatch(EVENT_PHOTO_END, null, text(param));
                break;
            case NOTIFY_VF_START:
                dispatch(EVENT_LIVE_CLOSE, null);
                break;
            case NOTIFY_VF_STOP:
                dispatch(EVENT_PREVIEW_STOP_REPORT, null, text(param));
                break;
            case NOTIFY_ERROR:
                // A missing param, or one that cannot be read as a number, gives
                // RVAL_UNKNOWN_ERROR.
                dispatch(EVENT_ERROR_REPORT, object.optInt(KEY_PARAM, RVAL_UNKNOWN_ERROR));
                break;
            case NOTIFY_DEVICE_OCCUPIED:
                dispatch(EVENT_DEVICE_OCCUPIED, null);
                break;
            case NOTIFY_GET_FILE_COMPLETE:
            case NOTIFY_PUT_FILE_COMPLETE:
                // Both transfer notifications share one event, so the type is passed as the first
                // param to tell them apart, followed by the param as text.
                dispatch(EVENT_TRANSFER_NOTIFICATION, type, text(param));
                break;
            default:
                Log.d(TAG, "notification not handled: " + object);
                break;
        }
    }

    /* ------------------------------------------------------------------ requests */

    /**
     * Sends one request and waits for the reply with the same msg_id. Returns null when the
     * channel is down or no reply came in time.
     */
    private JSONObject request(int msgId, JSONObject fields) {
        // Holding requestLock through the whole exchange serializes callers: a second thread
        // blocks here until the first gets its reply, a timeout or an error.
        synchronized (requestLock) {
            try {
                // A caller's fields object is filled in place, not copied.
                JSONObject request = fields == null ? new JSONObject() : fields;
                request.put(KEY_MSG_ID, msgId);
                // START_SESSION always carries token 0; every other request carries the token from
                // the last successful startSession, or 0 when none.
                request.put(KEY_TOKEN, msgId == MSG_START_SESSION ? 0 : mSessionId);
                OutputStream out = outputStream;
                // Returns before touching the pending state when not connected, and no listener
                // event follows.
                if (out == null) {
                    return null;
                }
                // Set before the write so a reply that arrives before the wait starts is still
                // matched and kept in pendingReply.
                synchronized (replyLock) {
                    pendingMsgId = msgId;
                    pendingReply = null;
                }
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                // A deadline instead of a fixed wait lets early wakeups recompute the rest: waking
                // after 3000 ms leaves 7000 ms.
                long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
                synchronized (replyLock) {
                    while (pendingReply == null) {
                        long left = deadline - System.currentTimeMillis();
                        // Stops at once when the connection dropped, instead of waiting again
                        // after closeSocket's notifyAll.
                        if (left <= 0 || !isConnected()) {
                            break;
                        }
                        replyLock.wait(left);
                    }
                    JSONObject reply = pendingReply;
                    // Cleared even on timeout, so a reply arriving later with this msg_id is
                    // logged and dropped while no request waits.
                    pendingMsgId = -1;
                    pendingReply = null;
                    if (reply == null) {
                        Log.d(TAG, "no reply to msg_id " + msgId);
                    }
                    return reply;
                }
            } catch (IOException | JSONException e) {
                Log.d(TAG, "request " + msgId + " failed: " + e.getMessage());
                // A write or JSON error drops the connection and session token, so later calls
                // need connect and startSession again.
                disConnect();
                return null;
            } catch (InterruptedException e) {
                // Restores the interrupt flag; pendingMsgId stays set until the next request
                // resets it.
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    /**
     * Wraps a single value as param; null sends only msg_id and token. Callers cast null to Object
     * to pick this overload over the JSONObject one.
     */
    private JSONObject request(int msgId, Object param) {
        JSONObject fields = new JSONObject();
        try {
            if (param != null) {
                fields.put(KEY_PARAM, param);
            }
        } catch (JSONException e) {
            // JSONObject.put rejects non-finite numbers such as NaN; such a request is not sent.
            return null;
        }
        return request(msgId, fields);
    }

    /**
     * Sends the request; an answer with rval 0 is returned, any other outcome returns null and a
     * refusal is reported as ERROR_REPORT with the rval.
     */
    private JSONObject command(int msgId, Object param) {
        return accepted(request(msgId, param));
    }

    /**
     * A reply without rval counts as RVAL_UNKNOWN_ERROR and is refused like any nonzero rval; a
     * null reply (timeout or channel down) raises no event.
     */
    private JSONObject accepted(JSONObject reply) {
        if (reply == null) {
            return null;
        }
        int rval = reply.optInt(KEY_RVAL, RVAL_UNKNOWN_ERROR);
        if (rval != RVAL_OK) {
            dispatch(EVENT_ERROR_REPORT, rval);
            return null;
        }
        return reply;
    }

    /** Sends the command and, once the camera accepts it, raises the event with no payload. */
    private boolean commandThenDispatch(int msgId, Object param, int event) {
        if (command(msgId, param) == null) {
            return false;
        }
        dispatch(event, null);
        return true;
    }

    /**
     * Calls the listener on the calling thread: the reader thread for notifications, the
     * requesting thread for replies. A RuntimeException from the listener is logged so it cannot
     * end the reader loop or turn a successful command into false.
     */
    private void dispatch(int event, Object data, String... params) {
        IChannelListener listener = mListener;
        if (listener == null) {
            return;
        }
        try {
            listener.onChannelEvent(event, data, params);
        } catch (RuntimeException e) {
            Log.e(TAG, "listener failed on event " + event, e);
        }
    }

    /**
     * Maps Java null and JSONObject.NULL to null and anything else to its string form, e.g. 42
     * becomes "42".
     */
    private static String text(Object value) {
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }

    private static JSONArray array(Object... values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(value);
        }
        return array;
    }

    /**
     * Copies entries from index from onward as text: ["a","b","c"] with from 1 gives {"b","c"};
     * null, or from past the end, gives an empty array.
     */
    private static String[] strings(JSONArray array, int from) {
        if (array == null) {
            return new String[0];
        }
        String[] result = new String[Math.max(0, array.length() - from)];
        for (int i = from; i < array.length(); i++) {
            result[i - from] = text(array.opt(i));
        }
        return result;
    }

    /**
     * Missing keys give an empty mode and 0 for the numbers, so a partial object still yields a
     * state.
     */
    private static SyncStateMessageStr toWorkState(JSONObject object) {
        SyncStateMessageStr state = new SyncStateMessageStr();
        state.mode = object.optString(STATE_KEY_MODE);
        state.state = object.optInt(STATE_KEY_STATE);
        state.event = object.optLong(STATE_KEY_EVENT);
        state.pasttime = object.optInt(STATE_KEY_PASTTIME);
        return state;
    }

    /* ------------------------------------------------------------------ session */

    public boolean startSession() {
        // Uses request instead of command because RVAL_SESSION_START_FAIL must be reported as
        // EVENT_DEVICE_OCCUPIED, not as an error report.
        JSONObject reply = request(MSG_START_SESSION, (Object) null);
        if (reply == null) {
            return false;
        }
        int rval = reply.optInt(KEY_RVAL, RVAL_UNKNOWN_ERROR);
        if (rval == RVAL_SESSION_START_FAIL) {
            dispatch(EVENT_DEVICE_OCCUPIED, null);
            return false;
        }
        if (rval != RVAL_OK) {
            dispatch(EVENT_ERROR_REPORT, rval);
            return false;
        }
        // The token is the reply's param; a missing or non-numeric one gives 0, the same as no
        // session.
        mSessionId = reply.optInt(KEY_PARAM);
        dispatch(EVENT_START_SESSION, mSessionId);
        return true;
    }

    public boolean stopSession() {
        // On a refusal the token is kept, so later requests still send it.
        boolean ok = command(MSG_STOP_SESSION, null) != null;
        if (ok) {
            mSessionId = 0;
        }
        return ok;
    }

    public boolean getDeviceInfo() {
        JSONObject reply = command(MSG_GET_DEVICE_INFO, null);
        if (reply == null) {
            return false;
        }
        // An accepted reply whose param is not a JSON object returns false with no event.
        JSONObject info = reply.optJSONObject(KEY_PARAM);
        if (info == null) {
            return false;
        }
        dispatch(EVENT_GET_DEVICE_INFO, info);
        return true;
    }

    public boolean setClntInfo(String transport, String phoneIp) {
        JSONObject fields = new JSONObject();
        try {
            // The transport goes in type and the phone address in param, so this builds its own
            // fields rather than using the single-param overload.
            fields.put(KEY_TYPE, transport);
            fields.put(KEY_PARAM, phoneIp);
        } catch (JSONException e) {
            return false;
        }
        return accepted(request(MSG_SET_CLNT_INFO, fields)) != null;
    }

    @Deprecated
    public boolean resetViewfinder() {
        return command(MSG_RESET_VF, null) != null;
    }

    @Deprecated
    public boolean stopViewfinder() {
        return command(MSG_STOP_VF, null) != null;
    }

    /* ------------------------------------------------------------------ work modes and capture */

    public boolean xtuGetAllWorkMode() {
        JSONObject reply = command(MSG_XTU_GET_ALL_WORK_MODE, null);
        JSONArray modes = reply == null ? null : reply.optJSONArray(KEY_PARAM);
        if (modes == null) {
            return false;
        }
        // param is read as two arrays, photo modes at index 0 and video modes at 1; a missing one
        // is sent as "[]".
        JSONArray photo = modes.optJSONArray(0);
        JSONArray video = modes.optJSONArray(1);
        dispatch(EVENT_GET_ALL_WORK_MODE, null,
                (photo == null ? new JSONArray() : photo).toString(),
                (video == null ? new JSONArray() : video).toString());
        return true;
    }

    public boolean xtuGetCurWorkMode() {
        JSONObject reply = command(MSG_XTU_GET_CUR_WORK_MODE, null);
        if (reply == null) {
            return false;
        }
        dispatch(EVENT_GET_CUR_WORK_MODE, null, text(reply.opt(KEY_PARAM)));
        return true;
    }

    public boolean xtuSetCurWorkMode(String mode) {
        JSONObject reply = command(MSG_XTU_SET_CUR_WORK_MODE, mode);
        if (reply == null) {
            return false;
        }
        String now = text(reply.opt(KEY_PARAM));
        // When the reply has no param, the requested mode is reported as the current one.
        dispatch(EVENT_SET_CUR_WORK_MODE, null, now == null ? mode : now);
        return true;
    }

    public boolean takePhoto() {
        JSONObject reply = command(MSG_TAKE_PHOTO, null);
        if (reply == null) {
            return false;
        }
        dispatch(EVENT_TAKE_PHOTO, null, text(reply.opt(KEY_PARAM)));
        return true;
    }

    public boolean stopPhoto() {
        return commandThenDispatch(MSG_STOP_PHOTO, null, EVENT_STOP_PHOTO);
    }

    public boolean startRecord() {
        return commandThenDispatch(MSG_RECORD_START, null, EVENT_START_RECORD);
    }

    public boolean stopRecord() {
        return commandThenDispatch(MSG_RECORD_STOP, null, EVENT_STOP_RECORD);
    }

    public boolean xtuQSAddTime() {
        JSONObject reply = command(MSG_XTU_QS_ADD_TIME, null);
        if (reply == null) {
            return false;
        }
        // The text goes in the data argument here, not in params.
        dispatch(EVENT_QS_ADD_TIME, text(reply.opt(KEY_PARAM)));
        return true;
    }

    /* ------------------------------------------------------------------ state */

    public boolean xtuGetSystemWorkState() {
        JSONObject reply = command(MSG_XTU_GET_SYSTEM_WORK_STATE, null);
        JSONObject state = reply == null ? null : reply.optJSONObject(KEY_PARAM);
        if (state == null) {
            return false;
        }
        dispatch(EVENT_SYSTEM_WORK_STATE, toWorkState(state));
        return true;
    }

    public boolean xtuGetSdState() {
        JSONObject reply = command(MSG_XTU_GET_SD_STATE, null);
        JSONArray values = reply == null ? null : reply.optJSONArray(KEY_PARAM);
        if (values == null) {
            return false;
        }
        // The first three entries go out as params; missing ones become null.
        dispatch(EVENT_GET_SD_STATE, null, text(values.opt(0)), text(values.opt(1)), text(values.opt(2)));
        return true;
    }

    public boolean xtuGetBatteryInfo() {
        JSONObject reply = command(MSG_XTU_GET_BATTERY_INFO, null);
        JSONArray values = reply == null ? null : reply.optJSONArray(KEY_PARAM);
        if (values == null) {
            return false;
        }
        dispatch(EVENT_GET_BATTERY_INFO, null, text(values.opt(0)), text(values.opt(1)), text(values.opt(2)));
        return true;
    }

    public boolean xtuSyncSystemTime(String time) {
        JSONObject fields = new JSONObject();
        try {
            fields.put(KEY_PARAM, time);
            // The ID of the phone's default time zone goes in type next to the time text.
            fields.put(KEY_TYPE, TimeZone.getDefault().getID());
        } catch (JSONException e) {
            return false;
        }
        if (accepted(request(MSG_XTU_SYNC_SYSTEM_TIME, fields)) == null) {
            return false;
        }
        dispatch(EVENT_SYNC_SYSTEM_TIME, null);
        return true;
    }

    /* ------------------------------------------------------------------ settings */

    public boolean xtuGetPrimaryMenuItem(String menu) {
        JSONObject reply = command(MSG_XTU_GET_PRIMARY_MENU_ITEM, menu);
        JSONArray values = reply == null ? null : reply.optJSONArray(KEY_PARAM);
        if (values == null) {
            return false;
        }
        // optString turns missing entries into empty strings, unlike text, which gives null.
        dispatch(EVENT_GET_PRIMARY_MENU_ITEM, null, values.optString(0), values.optString(1));
        return true;
    }

    public boolean xtuSyncGetSecondMenuItem(String menu, String item) {
        JSONObject reply = command(MSG_XTU_GET_SECOND_MENU_ITEM, array(menu, item));
        JSONArray values = reply == null ? null : reply.optJSONArray(KEY_PARAM);
        if (values == null) {
            return false;
        }
        // Entry 0 becomes the only param and the remaining entries a String[] in data.
        dispatch(EVENT_GET_SECOND_MENU_ITEM, strings(values, 1), text(values.opt(0)));
        return true;
    }

    public boolean xtuSetCurParameter(String menu, String item, String value) {
        JSONObject reply = command(MSG_XTU_SET_CUR_PARAMETER, array(menu, item, value));
        JSONArray values = reply == null ? null : reply.optJSONArray(KEY_PARAM);
        if (values == null) {
            return false;
        }
        dispatch(EVENT_SET_CUR_PARAMETER, null, text(values.opt(0)), text(values.opt(1)));
        return true;
    }

    public boolean formatSD(String drive) {
        return commandThenDispatch(MSG_FORMAT, drive, EVENT_FORMAT_SD);
    }

    public boolean xtuResetFactory() {
        return commandThenDispatch(MSG_XTU_RESET_FACTORY, null, EVENT_RESET_FACTORY);
    }

    public boolean getAmbaWifiSettings() {
        JSONObject reply = command(MSG_GET_WIFI_SETTING, null);
        if (reply == null) {
            return false;
        }
        String ssid = null;
        String password = null;
        // param is read as key=value lines: lines without '=' are skipped, key and value are
        // trimmed, the last line for a key wins, and a key never seen leaves null. Example: the
        // line " K =  v " with K equal to WIFI_KEY_SSID gives ssid "v".
        String settings = reply.optString(KEY_PARAM);
        for (String line : settings.split("\n")) {
            int equals = line.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String key = line.substring(0, equals).trim();
            String value = line.substring(equals + 1).trim();
            if (WIFI_KEY_SSID.equals(key)) {
                ssid = value;
            } else if (WIFI_KEY_PASSWORD.equals(key)) {
                password = value;
            }
        }
        dispatch(EVENT_GET_WIFI_SETTING, null, ssid, password);
        return true;
    }

    public boolean setWifiSettings(String ssid, String password) {
        // Written in the same key=value line form that getAmbaWifiSettings parses.
        String settings = WIFI_KEY_SSID + "=" + ssid + "\n" + WIFI_KEY_PASSWORD + "=" + password;
        return command(MSG_SET_WIFI_SETTING, settings) != null;
    }

    /* ------------------------------------------------------------------ files */

    public boolean xtuGetFileCount() {
        JSONObject reply = command(MSG_XTU_GET_FILE_COUNT, null);
        if (reply == null) {
            return false;
        }
        dispatch(EVENT_GET_FILE_COUNT, null, text(reply.opt(KEY_PARAM)));
        return true;
    }

    /**
     * @param start first index
     * @param end   last index, inclusive
     */
    public boolean xtuGetFileInfoList(int start, int end) {
        // start and end are sent as a two-element param array.
        JSONObject reply = command(MSG_XTU_GET_FILE_INFO_LIST, array(start, end));
        JSONArray files = reply == null ? null : reply.optJSONArray(KEY_PARAM);
        if (files == null) {
            return false;
        }
        dispatch(EVENT_GET_FILE_INFO_LIST, files);
        return true;
    }

    /**
     * @param start first index
     * @param end   last index, inclusive
     */
    public boolean xtuGetFilePathList(int start, int end) {
        JSONObject reply = command(MSG_XTU_GET_FILE_PATH_LIST, array(start, end));
        JSONArray files = reply == null ? null : reply.optJSONArray(KEY_PARAM);
        if (files == null) {
            return false;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            // optString turns non-string entries into their text and missing ones into empty
            // strings.
            paths.add(files.optString(i));
        }
        dispatch(EVENT_GET_FILE_PATH_LIST, paths);
        return true;
    }

    public boolean xtuGetFileInfo(String path) {
        JSONObject reply = command(MSG_XTU_GET_FILE_INFO, path);
        if (reply == null) {
            return false;
        }
        dispatch(EVENT_GET_FILE_INFO, text(reply.opt(KEY_PARAM)));
        return true;
    }

    public boolean xtuDeleteFile(String path) {
        if (command(MSG_XTU_DELETE_FILE, path) == null) {
            return false;
        }
        dispatch(EVENT_DELETE_FILE, null, path);
        return true;
    }

    /**
     * @param mediaType 0 photos, 1 voice, 2 videos
     */
    public boolean xtuDeleteAllTypeFile(int mediaType) {
        // Uses request so the listener gets the rval on both outcomes; a refusal is not also
        // raised as ERROR_REPORT.
        JSONObject reply = request(MSG_XTU_DELETE_ALL_TYPE_FILE, (Object) mediaType);
        if (reply == null) {
            return false;
        }
        int rval = reply.optInt(KEY_RVAL, RVAL_UNKNOWN_ERROR);
        dispatch(EVENT_DELETE_ALL_TYPE_FILE, rval);
        return rval == RVAL_OK;
    }

    /**
     * Asks for a whole file; the camera then sends its bytes on the data channel, which
     * AmbaDataModel reads.
     */
    public boolean getFile(String path) {
        JSONObject fields = new JSONObject();
        try {
            fields.put(KEY_PARAM, path);
            fields.put(KEY_OFFSET, 0);
            fields.put(KEY_FETCH_SIZE, 0);
        } catch (JSONException e) {
            return false;
        }
        JSONObject reply = accepted(request(MSG_GET_FILE, fields));
        if (reply == null) {
            return false;
        }
        // A reply with no size, or a negative one, returns false even though the camera accepted,
        // and nothing is announced.
        long size = reply.optLong(KEY_SIZE, -1);
        if (size < 0) {
            return false;
        }
        // Done before the listener is told, so AmbaDataModel has the path and expected length
        // first.
        AmbaDataModel.announceIncoming(path, size);
        dispatch(EVENT_GET_FILE, null, path, String.valueOf(size));
        return true;
    }

    /**
     * @param type "thumb" for a photo, "idr" for a video
     */
    public boolean getThumb(String path, String type) {
        JSONObject fields = new JSONObject();
        try {
            fields.put(KEY_PARAM, path);
            fields.put(KEY_TYPE, type);
        } catch (JSONException e) {
            return false;
        }
        JSONObject reply = accepted(request(MSG_GET_THUMB, fields));
        if (reply == null) {
            return false;
        }
        long size = reply.optLong(KEY_SIZE, -1);
        if (size < 0) {
            return false;
        }
        AmbaDataModel.announceIncoming(path, size);
        dispatch(EVENT_GET_THUMB, null, path, String.valueOf(size));
        return true;
    }

    /**
     * Announces an upload; after the reply the data channel sends the bytes
     * (AmbaDataModel.putFile).
     */
    public boolean putFile(String path, String md5, long size) {
        JSONObject fields = new JSONObject();
        try {
            fields.put(KEY_PARAM, path);
            fields.put(KEY_MD5SUM, md5);
            fields.put(KEY_SIZE, size);
            fields.put(KEY_OFFSET, 0);
        } catch (JSONException e) {
            return false;
        }
        if (accepted(request(MSG_PUT_FILE, fields)) == null) {
            return false;
        }
        dispatch(EVENT_PUT_FILE, null, path);
        return true;
    }

    /**
     * Stops a transfer of the given file; sentSize is the byte count the caller has done.
     */
    public boolean cancelPutFile(String path, int sentSize) {
        JSONObject fields = new JSONObject();
        try {
            fields.put(KEY_PARAM, path);
            // Uses the same key and message as cancelGetFile, which puts its received count there.
            fields.put(KEY_SENT_SIZE, sentSize);
        } catch (JSONException e) {
            return false;
        }
        return accepted(request(MSG_CANCEL_FILE_XFER, fields)) != null;
    }

    /**
     * Used by the data channel when its reader stops a download.
     */
    public boolean cancelGetFile(String path, long receivedSize) {
        JSONObject fields = new JSONObject();
        try {
            fields.put(KEY_PARAM, path);
            fields.put(KEY_SENT_SIZE, receivedSize);
        } catch (JSONException e) {
            return false;
        }
        return accepted(request(MSG_CANCEL_FILE_XFER, fields)) != null;
    }
}
