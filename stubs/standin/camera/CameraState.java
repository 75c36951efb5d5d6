/*
 * Camera stand-in (dev/test only): everything the stand-in camera remembers, changed by what the
 * app sends and read back by what the app asks: device attributes, work modes and their menus,
 * the old-protocol parameters and settings, Wi-Fi, camera status, sleep, battery, SD card, clock,
 * firmware, and the recording/photo work that makes real files on its card (MediaStore). Each
 * change of work state is pushed to the phone (TCP 5678) and to the Amba channel listeners.
 * Stands in for the camera DEVICE.
 */
package standin.camera;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class CameraState {

    // ------------------------------------------------------------------ constants the app compares

    public static final int STATE_WORKING = 20;
    public static final int STATE_STANDBY = 21;
    public static final long EVENT_START = 11700001L;
    public static final long EVENT_END = 11700002L;
    public static final long EVENT_MODE = 11800001L;
    public static final long EVENT_SD_OUT = 10700000L;
    public static final long EVENT_SD_IN = 11700006L;
    public static final long AMBA_PHOTO_START = 0x1003000DL;
    public static final long AMBA_PHOTO_END = 0x1003000EL;
    public static final long AMBA_VIDEO_START = 0x10050001L;
    public static final long AMBA_VIDEO_END = 0x10050002L;
    public static final long AMBA_SD_REMOVED = 0xF0010101L;
    public static final long AMBA_SD_MOUNTED = 0x38010002L;
    /** SSC8838 (the app's base chip, SSConstant.CHIP, that the older SSPreviewActivity reads): 1/2 video, 3/4 photo. */
    public static final long SS_VIDEO_START = 1L;
    public static final long SS_VIDEO_END = 2L;
    public static final long SS_PHOTO_START = 3L;
    public static final long SS_PHOTO_END = 4L;

    /** Old protocol device states (read by live.MainActivity: 1 recording, 2/3 photo timers, 8 lapse video, 9/10 burst). */
    static final int OLD_IDLE = 4;
    static final int OLD_RECORDING = 1;
    static final int OLD_PHOTO_LAPSE = 2;
    static final int OLD_TIMER = 3;
    static final int OLD_LAPSE_VIDEO = 8;
    static final int OLD_BURST_START = 9;
    static final int OLD_BURST_END = 10;

    /** Old protocol events: 5 SD removed, 16 SD mounted, 17 charging, 18 on battery. */
    static final int OLD_EVENT_SD_OUT = 5;
    static final int OLD_EVENT_SD_IN = 16;
    static final int OLD_EVENT_AC_ON = 17;
    static final int OLD_EVENT_AC_OFF = 18;

    /** A menu item: its options (empty for a click item such as "Wi-Fi") and its current value. */
    static final class Item {
        final List<String> options;
        String value;

        Item(String value, String... options) {
            this.options = Arrays.asList(options);
            this.value = value;
        }

        Item copy() {
            return new Item(value, options.toArray(new String[0]));
        }
    }

    /** Something that wants to hear work-state changes (the Amba channel sends them as notifications). */
    interface Listener {
        void workStateChanged(String mode, int state, long event, int pastTime);

        void notification(String what);
    }

    final CameraType type;
    final MediaStore media;
    private final long bootMillis = System.currentTimeMillis();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "camera-standin-timer");
        t.setDaemon(true);
        return t;
    });
    private final ExecutorService pusher = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "camera-standin-push");
        t.setDaemon(true);
        return t;
    });

    // device
    private String softVersion = "V1.0.3.20220301";
    private final int serialNumber = 20220301;
    private long clockOffsetMillis;
    private File firmware;

    // work modes (named protocol) and menus: mode -> item -> Item, plus "System"
    private final List<String> photoModes = new ArrayList<>();
    private final List<String> videoModes = new ArrayList<>();
    private final Map<String, Map<String, Item>> menus = new LinkedHashMap<>();
    private String curMode;
    private String modeBeforeQuick;

    // old protocol: packed work mode, (workmode/param) parameters, per-CGI settings
    private int oldWorkMode = 20;
    private final Map<String, Item> oldParams = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> oldSettings = new LinkedHashMap<>();
    private int oldEvent;
    private boolean oldBurstEnded;

    // network, status, power, card
    private String wifiSsid;
    private String wifiKey;
    private String wifiMode = "ap";
    private String staSsid = "";
    private String staKey = "";
    private String cameraCount = "12";
    private int cameraStatus = 1;
    private boolean drive;
    private boolean sleeping;
    private int battery = 85;
    private boolean ac;
    private boolean sdPresent = true;
    private long sdTotalMb = 30436;

    // work in progress
    private boolean working;
    private String workKind = "";          // record / timer / lapse / burst
    private long workStart;
    private int timerSeconds;
    private long lastEvent;
    private int quickStoriesExtraSeconds;
    private ScheduledFuture<?> workTask;
    private String lastPhotoPath;

    // where pushes go
    private volatile String phoneHost = "127.0.0.1";
    private volatile int phonePort = 5678;

    CameraState(CameraType type, File mediaDir) {
        this.type = type;
        this.media = new MediaStore(type, mediaDir);
        loadDefaults();
    }

    // ================================================================== defaults / reset

    private void loadDefaults() {
        String suffix = String.format(Locale.US, "%06d", serialNumber % 1000000);
        wifiSsid = "YUTU_" + suffix;
        wifiKey = "1234567890";
        wifiMode = "ap";
        photoModes.clear();
        videoModes.clear();
        menus.clear();
        if (type.isSigmastar()) {
            videoModes.addAll(Arrays.asList("Normal Video", "Timelapse Video", "Slow Motion", "Car Looping", "Quick Video"));
            photoModes.addAll(Arrays.asList("Normal Photo", "Timing Photo", "Timelapse Photo", "Burst Photo", "Raw Photo"));
        } else if (type.isAmba()) {
            videoModes.addAll(Arrays.asList("Normal Video", "Timelapse Video", "Slow Motion", "Loop Video", "Quick Stories"));
            photoModes.addAll(Arrays.asList("Normal Photo", "Timing Photo", "Timelapse Photo", "Burst Photo"));
        } else {
            videoModes.addAll(Arrays.asList("Normal Video", "Timelapse Video", "Slow Motion", "Car Looping", "Quick Stories"));
            photoModes.addAll(Arrays.asList("Normal Photo", "Timing Photo", "Timelapse Photo", "Burst Photo"));
        }
        String[] videoRes = {"4K30", "2.7K30", "1080P60", "1080P30", "720P120"};
        for (String m : videoModes) {
            Map<String, Item> items = new LinkedHashMap<>();
            if (m.equals("Slow Motion")) {
                items.put("Resolution", new Item("1080P120", "1080P120", "720P240"));
            } else {
                items.put("Resolution", new Item("1080P30", videoRes));
            }
            if (m.equals("Timelapse Video")) {
                items.put("Time Lapse", new Item("1S", "0.5S", "1S", "2S", "5S", "10S"));
            } else if (m.equals("Car Looping") || m.equals("Loop Video")) {
                items.put("Loop Time", new Item("3MIN", "1MIN", "3MIN", "5MIN"));
            } else if (m.equals("Quick Stories")) {
                items.put("Duration", new Item("15S", "15S", "20S", "25S", "30S"));
            }
            if (!m.equals("Slow Motion")) {
                items.put("EIS", new Item("ON", "ON", "OFF"));
            }
            items.put("Field of View", new Item("Wide", "Wide", "Medium", "Narrow"));
            menus.put(m, items);
        }
        String[] photoRes = {"12M", "8M", "5M"};
        for (String m : photoModes) {
            Map<String, Item> items = new LinkedHashMap<>();
            items.put("Resolution", new Item("12M", photoRes));
            if (m.equals("Timing Photo")) {
                items.put("Self-Timer", new Item("3S", "3S", "5S", "10S"));
            } else if (m.equals("Timelapse Photo")) {
                items.put("Time Lapse", new Item("2S", "1S", "2S", "5S", "10S", "30S"));
            } else if (m.equals("Burst Photo")) {
                items.put("Number", new Item("3P/1S", "3P/1S", "5P/1S", "10P/1S"));
            }
            items.put("Field of View", new Item("Wide", "Wide", "Medium", "Narrow"));
            menus.put(m, items);
        }
        Map<String, Item> system = new LinkedHashMap<>();
        system.put(type.isAmba() ? "WiFi" : "Wi-Fi", new Item(""));   // the Amba camera names these two as its app does
        system.put("Date Stamp", new Item("OFF", "ON", "OFF"));
        system.put("Key Tone", new Item("ON", "ON", "OFF"));
        system.put("Auto Sync Time", new Item("ON", "ON", "OFF"));
        system.put("Inversion Mode", new Item("OFF", "ON", "OFF"));
        system.put("Auto Power Off", new Item("OFF", "OFF", "1MIN", "3MIN", "5MIN"));
        system.put("Light Frequency", new Item("50Hz", "50Hz", "60Hz"));
        system.put("Language", new Item("English", "English", "Japanese"));
        system.put(type.isAmba() ? "Format SD" : "SD Format", new Item(""));
        system.put("Factory Reset", new Item(""));
        system.put("Information", new Item(""));
        menus.put("System", system);
        curMode = videoModes.get(0);

        // old protocol (workmode/param): options and current values
        oldParams.clear();
        String oldVideoRes = "1080P60,1080P30,720P120,720P60";
        String oldPhotoRes = "12M,8M,5M";
        putOld(20, 0, "1080P30", oldVideoRes);
        putOld(21, 0, "1080P30", oldVideoRes);
        putOld(21, 7, "5MIN_5", "5MIN_5,10MIN_5,25MIN_5");
        putOld(22, 0, "1080P30", oldVideoRes);
        putOld(22, 1, "1", "1,2,5,10");
        putOld(23, 1, "5", "1,5,10,30");
        putOld(23, 2, "0", "0,1");
        putOld(23, 3, "5", "5,10,30,60");
        putOld(23, 4, "8M", oldPhotoRes);
        putOld(23, 5, "1080P30", oldVideoRes);
        putOld(23, 6, "0", "0,1");
        putOld(24, 0, "720P120", "1080P120,720P120,720P240");
        putOld(0, 0, "12M", oldPhotoRes);
        putOld(0, 2, "0", "0,1,2");
        putOld(1, 0, "12M", oldPhotoRes);
        putOld(1, 1, "5", "3,5,10");
        putOld(1, 2, "0", "0,1,2");
        putOld(2, 0, "12M", oldPhotoRes);
        putOld(10, 0, "8M", oldPhotoRes);
        putOld(10, 1, "3", "3,5,10");
        putOld(11, 0, "8M", oldPhotoRes);
        putOld(11, 2, "3", "1,3,5,10,30"); // the app's interval menu offers 1,3,5,10,15,30,45,60 s
        putOld(12, 0, "8M", oldPhotoRes);
        putOld(12, 3, "3", "3,5,10");
        oldWorkMode = 20;

        // old protocol settings, one map per CGI stem (get<stem>.cgi reads it, set<stem>.cgi changes it)
        oldSettings.clear();
        putSetting("videoinfo", "resolution", "1080P30", "fps", "30");
        putSetting("viewfield", "viewfield", "170");
        putSetting("looprecord", "enable", "0");
        putSetting("flip", "enable", "0");
        putSetting("audioencode", "enable", "1");
        putSetting("spotmeter", "enable", "0");
        putSetting("timeosd", "enable", "1");
        putSetting("ledstate", "enable", "1");
        putSetting("buzzerstate", "enable", "1");
        putSetting("burstinfo", "time", "1", "count", "5");
        putSetting("timelapseinfo", "time", "3");
        putSetting("timerinfo", "time", "5");
        putSetting("recordtimelapseinfo", "time", "1");
        putSetting("autoshutdown", "time", "0");
        putSetting("screenautosleep", "time", "60");
        putSetting("screenbrightness", "value", "80");
        putSetting("poweronuimode", "mode", "0");
        putSetting("bitrate", "bitrate", "20");
        putSetting("wifichannel", "channel", "6");
        putSetting("bootaction", "action", "0");
        putSetting("videomode", "mode", "NTSC");
        putSetting("devcapabilities", "capability", "standby,workmode");
    }

    private void putOld(int workMode, int param, String value, String options) {
        oldParams.put(workMode + "/" + param, new Item(value, options.split(",")));
    }

    private void putSetting(String stem, String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        oldSettings.put(stem, m);
    }

    /** reset.cgi / factory reset: settings, modes and Wi-Fi back to the factory values; files and clock stay. */
    public synchronized void factoryReset() {
        stopWork(false);
        loadDefaults();
        pushState(EVENT_MODE);
    }

    // ================================================================== device

    synchronized Map<String, String> deviceAttr() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("name", type.deviceName);
        m.put("serialnum", String.valueOf(serialNumber));
        m.put("type", type.chip);
        m.put("networkstatus", "station".equals(wifiMode) || "sta".equals(wifiMode) ? "1" : "0");
        m.put("softversion", softVersion);
        m.put("hardversion", type.hardVersion);
        m.put("startdate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(bootMillis + clockOffsetMillis));
        m.put("runtimes", String.valueOf((System.currentTimeMillis() - bootMillis) / 1000));
        m.put("model", drive ? "1" : "0");
        m.put("timeout", "0");
        return m;
    }

    public synchronized String softVersion() {
        return softVersion;
    }

    /** Camera clock (phone time once setsystime has been sent). */
    long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    /** setsystime: yyyyMMddHHmmss in the phone's local time. */
    public synchronized boolean setSystemTime(String yyyyMMddHHmmss) {
        try {
            long t = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(yyyyMMddHHmmss.trim()).getTime();
            clockOffsetMillis = t - System.currentTimeMillis();
            return true;
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    public synchronized String cameraTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now());
    }

    // ================================================================== work modes and menus (named protocol)

    synchronized List<String> photoModes() {
        return new ArrayList<>(photoModes);
    }

    synchronized List<String> videoModes() {
        return new ArrayList<>(videoModes);
    }

    public synchronized String curMode() {
        return curMode;
    }

    boolean isVideoMode(String mode) {
        return videoModes.contains(mode);
    }

    /** setcurworkmode: false for an unknown mode or while working. */
    public boolean setCurMode(String mode) {
        synchronized (this) {
            if (mode == null || !menus.containsKey(mode) || mode.equals("System") || working) {
                return false;
            }
            if (mode.equals(curMode)) {
                return true;
            }
            if (mode.equals("Quick Video") || mode.equals("Quick Stories")) {
                modeBeforeQuick = curMode;
            }
            curMode = mode;
        }
        pushState(EVENT_MODE);
        return true;
    }

    /** Fast-setting item of a mode (what getcurworkmode's "value" shows), or null. */
    static String fastSettingItem(String mode) {
        if (mode == null) {
            return null;
        }
        switch (mode) {
            case "Timelapse Video":
            case "Timelapse Photo":
                return "Time Lapse";
            case "Burst Photo":
                return "Number";
            case "Quick Stories":
                return "Duration";
            case "Timing Photo":
                return "Self-Timer";
            default:
                return null;
        }
    }

    /** The menu of a mode ("System" too): item names and current values, or null for an unknown mode. */
    synchronized Map<String, String> primaryMenu(String mode) {
        Map<String, Item> items = menus.get(mode);
        if (items == null) {
            return null;
        }
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, Item> e : items.entrySet()) {
            out.put(e.getKey(), e.getValue().value);
        }
        return out;
    }

    synchronized Item secondMenu(String mode, String name) {
        Map<String, Item> items = menus.get(mode);
        Item item = items == null ? null : items.get(name);
        return item == null ? null : item.copy();
    }

    /** setcurparameter: true when the mode has the item and the value is one of its options. */
    public boolean setParameter(String mode, String name, String value) {
        synchronized (this) {
            Map<String, Item> items = menus.get(mode);
            Item item = items == null ? null : items.get(name);
            if (item == null || value == null) {
                return false;
            }
            if (!item.options.isEmpty() && !item.options.contains(value)) {
                return false;
            }
            item.value = value;
        }
        return true;
    }

    public synchronized String parameter(String mode, String name) {
        Map<String, Item> items = menus.get(mode);
        Item item = items == null ? null : items.get(name);
        return item == null ? null : item.value;
    }

    // ================================================================== old protocol

    public synchronized int oldWorkMode() {
        return oldWorkMode;
    }

    synchronized boolean setOldWorkMode(int mode) {
        if (working) {
            return false;
        }
        for (String key : oldParams.keySet()) {
            if (key.startsWith(mode + "/")) {
                oldWorkMode = mode;
                return true;
            }
        }
        if (mode == 25) {
            oldWorkMode = mode;
            return true;
        }
        return false;
    }

    synchronized Item oldParam(int workMode, int param) {
        Item i = oldParams.get(workMode + "/" + param);
        return i == null ? null : i.copy();
    }

    /** Current value of an old-protocol (workmode, param) parameter; null when the camera has none. */
    public synchronized String oldParameter(int workMode, int param) {
        Item i = oldParams.get(workMode + "/" + param);
        return i == null ? null : i.value;
    }

    /** One key of an old setting (get<stem>.cgi), e.g. settingValue("flip", "enable"); null when absent. */
    public synchronized String settingValue(String stem, String key) {
        Map<String, String> m = oldSettings.get(stem);
        return m == null ? null : m.get(key);
    }

    synchronized boolean setOldParam(int workMode, int param, String value) {
        Item i = oldParams.get(workMode + "/" + param);
        if (i == null || !i.options.contains(value)) {
            return false;
        }
        i.value = value;
        return true;
    }

    /** get<stem>.cgi of the old settings; null when the camera has no such setting. */
    synchronized Map<String, String> setting(String stem) {
        Map<String, String> m = oldSettings.get(stem);
        return m == null ? null : new LinkedHashMap<>(m);
    }

    /** set<stem>.cgi: stores the keys given (only for a setting the camera has). */
    synchronized boolean changeSetting(String stem, Map<String, String> values) {
        Map<String, String> m = oldSettings.get(stem);
        if (m == null || values.isEmpty()) {
            return false;
        }
        m.putAll(values);
        return true;
    }

    // ================================================================== Wi-Fi, status, sleep, power, card

    public synchronized String[] wifi() {
        return new String[]{wifiSsid, wifiKey};
    }

    /** setwifi: the camera's own AP, or (mode sta) a home Wi-Fi it joins; mode ap goes back to its AP. */
    public synchronized boolean setWifi(String mode, String ssid, String key) {
        if ("sta".equalsIgnoreCase(mode)) {
            if (ssid == null || ssid.isEmpty()) {
                return false;
            }
            wifiMode = "sta";
            staSsid = ssid;
            staKey = key == null ? "" : key;
            return true;
        }
        if ("ap".equalsIgnoreCase(mode) && ssid == null) {
            wifiMode = "ap";
            return true;
        }
        if (ssid == null || ssid.isEmpty()) {
            return false;
        }
        wifiSsid = ssid;
        if (key != null) {
            wifiKey = key;
        }
        return true;
    }

    public synchronized String wifiMode() {
        return wifiMode;
    }

    public synchronized String stationSsid() {
        return staSsid;
    }

    synchronized String cameraCount() {
        return cameraCount;
    }

    public synchronized int cameraStatus() {
        return cameraStatus;
    }

    /** A driving recorder (getdeviceattr model 1): the app polls getcamerastatus and offers the camera-status switch. */
    public synchronized void setDrive(boolean drive) {
        this.drive = drive;
    }

    /** setcamerastatus: N must be one of the digits of count (the cameras this device has). */
    synchronized boolean setCameraStatus(int status) {
        if (status < 0 || status > 9 || cameraCount.indexOf((char) ('0' + status)) < 0) {
            return false;
        }
        cameraStatus = status;
        return true;
    }

    public synchronized boolean isSleeping() {
        return sleeping;
    }

    public synchronized void sleep() {
        stopWork(false);
        sleeping = true;
    }

    public synchronized void wake() {
        sleeping = false;
    }

    public synchronized int battery() {
        return battery;
    }

    public synchronized boolean ac() {
        return ac;
    }

    /** For tests: battery level and charger; a charger change is an event. */
    public void setBattery(int capacity, boolean acConnected) {
        boolean changed;
        synchronized (this) {
            battery = Math.max(0, Math.min(100, capacity));
            changed = ac != acConnected;
            ac = acConnected;
            if (changed) {
                oldEvent = acConnected ? OLD_EVENT_AC_ON : OLD_EVENT_AC_OFF;
            }
        }
        if (changed) {
            pushState(lastEvent);
        }
    }

    public synchronized boolean sdPresent() {
        return sdPresent;
    }

    /** For tests: take the card out or put it back (pushes the SD event the app shows). */
    public void setSdPresent(boolean present) {
        synchronized (this) {
            if (sdPresent == present) {
                return;
            }
            if (!present) {
                stopWork(false);
            }
            sdPresent = present;
            oldEvent = present ? OLD_EVENT_SD_IN : OLD_EVENT_SD_OUT;
        }
        pushState(type.isAmba() ? (present ? AMBA_SD_MOUNTED : AMBA_SD_REMOVED) : (present ? EVENT_SD_IN : EVENT_SD_OUT));
    }

    synchronized long sdTotalMb() {
        return sdPresent ? sdTotalMb : 0;
    }

    synchronized long sdFreeMb() {
        if (!sdPresent) {
            return 0;
        }
        return Math.max(0, sdTotalMb - (media.usedBytes() + (1 << 20) - 1) / (1 << 20));
    }

    /** 1 normal, 3 full, 0 no card (the SigmaStar/Amba codes). */
    synchronized int sdStatusCode() {
        return !sdPresent ? 0 : sdFreeMb() <= 0 ? 3 : 1;
    }

    /** SDOK / SDFULL / SDNONE (the HiSilicon words). */
    synchronized String sdStateWord() {
        return !sdPresent ? "SDNONE" : sdFreeMb() <= 0 ? "SDFULL" : "SDOK";
    }

    /** For tests: card size in MB (0 free makes it full). */
    public synchronized void setSdTotalMb(long mb) {
        sdTotalMb = mb;
    }

    /** sdcommand -format: wipes the media files; false without a card. */
    public boolean formatSd() {
        synchronized (this) {
            if (!sdPresent) {
                return false;
            }
            stopWork(false);
            media.deleteAll();
        }
        for (Listener l : listeners) {
            l.notification("sd_format");
        }
        return true;
    }

    // ================================================================== firmware

    /** Where an uploaded firmware file goes (the card's root, as the Amba path /tmp/SD0/<name>). */
    File firmwareTarget(String name) {
        String clean = new File(name.replace('\\', '/')).getName();
        return new File(media.root, clean.isEmpty() ? "firmware.sw" : clean);
    }

    synchronized void firmwareReceived(File f) {
        firmware = f;
    }

    public synchronized File firmware() {
        return firmware;
    }

    /**
     * upgrade.cgi: applies the uploaded firmware: the software version becomes the one in its
     * name (<name>_<version>.<builddate>.sw), and the file is consumed. False when none was uploaded.
     */
    public boolean upgrade() {
        synchronized (this) {
            if (firmware == null || !firmware.isFile()) {
                return false;
            }
            String n = firmware.getName();
            int dot = n.lastIndexOf('.');
            String base = dot > 0 ? n.substring(0, dot) : n;
            int us = base.indexOf('_');
            if (us >= 0 && us + 1 < base.length()) {
                softVersion = base.substring(us + 1);
            }
            firmware.delete();
            firmware = null;
        }
        for (Listener l : listeners) {
            l.notification("upgrade");
        }
        return true;
    }

    // ================================================================== work: record / photo

    /** Device path of the newest photo taken (null before the first). */
    public synchronized String lastPhotoPath() {
        return lastPhotoPath;
    }

    public synchronized boolean isWorking() {
        return working;
    }

    /**
     * Seconds of the work in progress, in the half-seconds the app halves for display; for a
     * self-timer the time left, which SigmaStar's preview halves too and the others read as seconds.
     */
    synchronized int pastTime() {
        if (!working) {
            return 0;
        }
        long elapsed = System.currentTimeMillis() - workStart;
        if ("timer".equals(workKind)) {
            long left = Math.max(0, timerSeconds * 1000L - elapsed);
            return (int) (type.isSigmastar() ? (left + 499) / 500 : (left + 999) / 1000);
        }
        return (int) (elapsed / 500);
    }

    /** getcurallinfo: mode, state (20/21), event, pasttime. */
    synchronized Map<String, String> curAllInfo() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("mode", curMode);
        m.put("state", String.valueOf(working ? STATE_WORKING : STATE_STANDBY));
        m.put("event", String.valueOf(lastEvent));
        m.put("pasttime", String.valueOf(pastTime()));
        return m;
    }

    /** getallinfo (old protocol): numeric mode and state; an event is reported once, then 0. */
    synchronized Map<String, String> oldAllInfo() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("mode", String.valueOf(oldWorkMode));
        m.put("state", String.valueOf(oldState()));
        m.put("event", String.valueOf(oldEvent));
        m.put("pasttime", String.valueOf(working ? (System.currentTimeMillis() - workStart) / 1000 : 0));
        oldEvent = 0;
        if (!working) {
            oldBurstEnded = false;
        }
        return m;
    }

    synchronized int oldState() {
        if (!working) {
            return oldBurstEnded ? OLD_BURST_END : OLD_IDLE;
        }
        switch (workKind) {
            case "timer":
                return OLD_TIMER;
            case "lapse":
                return OLD_PHOTO_LAPSE;
            case "burst":
                return OLD_BURST_START;
            default:
                return oldWorkMode == 22 ? OLD_LAPSE_VIDEO : OLD_RECORDING;
        }
    }

    /** null when the camera can take nothing now, else an error text ("no sd" / "sd full" / "busy" / "sleeping"). */
    private String cannotWork() {
        if (sleeping) {
            return "sleeping";
        }
        if (!sdPresent) {
            return "no sd";
        }
        if (sdFreeMb() <= 0) {
            return "sd full";
        }
        return null;
    }

    /** The error code the old app shows for cannotWork() (Common error codes). */
    static String errorCode(String why) {
        if ("no sd".equals(why)) {
            return "0xA3018000";
        }
        if ("sd full".equals(why)) {
            return "0xA3018001";
        }
        if ("stop failed".equals(why)) {
            return "0xA3018009";
        }
        return "0xA3018007";   // channel busy
    }

    /** record start: null on success, else why not. */
    public String startRecord() {
        synchronized (this) {
            String why = cannotWork();
            if (why != null) {
                return why;
            }
            if (working) {
                return "busy";
            }
            working = true;
            workKind = "record";
            workStart = System.currentTimeMillis();
            quickStoriesExtraSeconds = 0;
            if (!type.isOldHi() && "Quick Stories".equals(curMode)) {
                scheduleQuickStoriesEnd();
            }
        }
        pushState(workEvent(true, true));
        return null;
    }

    private void scheduleQuickStoriesEnd() {
        if (workTask != null) {
            workTask.cancel(false);
        }
        int seconds = leadingInt(parameter("Quick Stories", "Duration"), 15) + quickStoriesExtraSeconds;
        long left = seconds * 1000L - (System.currentTimeMillis() - workStart);
        workTask = timer.schedule(() -> {
            stopRecord();
        }, Math.max(0, left), TimeUnit.MILLISECONDS);
    }

    /** record stop: makes the video (length = time recorded); null on success, else why not. */
    public String stopRecord() {
        long started;
        long when;
        synchronized (this) {
            if (!working || !"record".equals(workKind)) {
                return "idle";
            }
            started = workStart;
            when = now();
            cancelWorkTask();
        }
        int seconds = (int) Math.max(1, (System.currentTimeMillis() - started + 500) / 1000);
        String error = null;
        try {
            media.newVideo(seconds, when - seconds * 1000L, false);
        } catch (IOException e) {
            error = "write failed: " + e.getMessage();
        }
        synchronized (this) {
            working = false;
            workKind = "";
        }
        pushState(workEvent(true, false));
        return error;
    }

    /** record.cgi with a -cmd other than start/stop (the mode name): Quick Stories gets 5 s more, others toggle. */
    public String recordCommand(String cmd) {
        synchronized (this) {
            if (working && "record".equals(workKind) && "Quick Stories".equals(curMode)) {
                quickStoriesExtraSeconds += 5;
                scheduleQuickStoriesEnd();
                return null;
            }
        }
        return isWorking() ? stopRecord() : startRecord();
    }

    /** exitquickrec: ends a quick recording and goes back to the mode used before. */
    public void exitQuickRecord() {
        if (isWorking()) {
            stopWork(true);
        }
        String back;
        synchronized (this) {
            back = modeBeforeQuick;
            if (!("Quick Video".equals(curMode) || "Quick Stories".equals(curMode)) || back == null) {
                return;
            }
            curMode = back;
            modeBeforeQuick = null;
        }
        pushState(EVENT_MODE);
    }

    /**
     * photo start/stop. kind: single, burst, timelapse, timer, continuous (old protocol), or
     * photo/null = what the current mode takes. null on success, else why not.
     */
    public String photo(String kind, boolean start) {
        if (!start) {
            synchronized (this) {
                if (!working || "record".equals(workKind)) {
                    return null;
                }
            }
            stopWork(true);
            return null;
        }
        String how = photoKind(kind);
        int seconds = type.isOldHi() ? leadingInt(setting("timerinfo").get("time"), 5)
                : leadingInt(parameter(curMode(), "Self-Timer"), 3);
        synchronized (this) {
            String why = cannotWork();
            if (why != null) {
                return why;
            }
            if (working && "record".equals(workKind)) {
                // a snapshot while recording (Video and Photo)
                takePhotos(1);
                return null;
            }
            if (working) {
                return "busy";
            }
            working = true;
            workKind = how;
            workStart = System.currentTimeMillis();
            timerSeconds = seconds;
        }
        pushState(workEvent(false, true));
        switch (how) {
            case "timer": {
                synchronized (this) {
                    workTask = timer.schedule(() -> {
                        takePhotos(1);
                        finishPhotoWork();
                    }, seconds, TimeUnit.SECONDS);
                }
                return null;
            }
            case "lapse": {
                long periodMs = type.isOldHi() ? leadingInt(setting("timelapseinfo").get("time"), 2) * 1000L
                        : (long) (leadingDouble(parameter(curMode(), "Time Lapse"), 2) * 1000);
                synchronized (this) {
                    workTask = timer.scheduleAtFixedRate(() -> takePhotos(1), 0, Math.max(200, periodMs), TimeUnit.MILLISECONDS);
                }
                return null;
            }
            case "burst": {
                int count = type.isOldHi() ? leadingInt(setting("burstinfo").get("count"), 3)
                        : leadingInt(parameter(curMode(), "Number"), 3);
                // a burst takes a moment on a camera: the app sees the burst state before it ends
                synchronized (this) {
                    workTask = timer.schedule(() -> {
                        takePhotos(count);
                        finishPhotoWork();
                    }, 1500, TimeUnit.MILLISECONDS);
                }
                return null;
            }
            default:
                takePhotos(1);
                finishPhotoWork();
                return null;
        }
    }

    private String photoKind(String kind) {
        if (kind != null) {
            switch (kind.toLowerCase(Locale.ROOT)) {
                case "single":
                    return "single";
                case "burst":
                    return "burst";
                case "timelapse":
                case "continuous":
                    return "lapse";
                case "timer":
                    return "timer";
                default:
                    break;
            }
        }
        String mode = curMode();
        if (type.isOldHi()) {
            int m = oldWorkMode();
            return m == 1 ? "timer" : m == 10 ? "burst" : m == 11 || m == 12 ? "lapse" : "single";
        }
        if (mode.contains("Timing")) {
            return "timer";
        }
        if (mode.contains("Lapse") || mode.contains("Timelapse")) {
            return "lapse";
        }
        if (mode.contains("Burst")) {
            return "burst";
        }
        return "single";
    }

    private void takePhotos(int n) {
        for (int i = 0; i < n; i++) {
            MediaStore.Entry e;
            try {
                e = media.newPhoto(now());
            } catch (IOException ex) {
                return;
            }
            synchronized (this) {
                lastPhotoPath = e.path;
            }
            for (Listener l : listeners) {
                l.notification("photo:" + e.path);
            }
        }
    }

    private void finishPhotoWork() {
        boolean wasBurst;
        synchronized (this) {
            if (!working) {
                return;
            }
            wasBurst = "burst".equals(workKind);
            working = false;
            workKind = "";
            cancelWorkTask();
            oldBurstEnded = wasBurst;
        }
        pushState(workEvent(false, false));
    }

    private synchronized void cancelWorkTask() {
        if (workTask != null) {
            workTask.cancel(false);
            workTask = null;
        }
    }

    /** Ends whatever runs: a recording is saved when save is true, a photo timer/lapse just stops. */
    void stopWork(boolean save) {
        String kind;
        synchronized (this) {
            if (!working) {
                return;
            }
            kind = workKind;
            cancelWorkTask();
            if (!save) {
                working = false;
                workKind = "";
            }
        }
        if (!save) {
            pushState(workEvent("record".equals(kind), false));
        } else if ("record".equals(kind)) {
            stopRecord();
        } else {
            finishPhotoWork();
        }
    }

    // ================================================================== pushes

    void addListener(Listener l) {
        listeners.add(l);
    }

    void removeListener(Listener l) {
        listeners.remove(l);
    }

    /** The phone the pushes go to (the last client that talked to the camera; 127.0.0.1 at first). */
    void setPhone(String host) {
        if (host != null && !host.isEmpty()) {
            phoneHost = host;
        }
    }

    public void setPhonePort(int port) {
        phonePort = port;
    }

    /** The start/end event of a recording or photo, as this type's firmware pushes it. */
    private long workEvent(boolean video, boolean start) {
        if (type.isAmba()) {
            return video ? (start ? AMBA_VIDEO_START : AMBA_VIDEO_END) : (start ? AMBA_PHOTO_START : AMBA_PHOTO_END);
        }
        if (type == CameraType.SSC8838) {
            return video ? (start ? SS_VIDEO_START : SS_VIDEO_END) : (start ? SS_PHOTO_START : SS_PHOTO_END);
        }
        return start ? EVENT_START : EVENT_END;
    }

    /** Records the event and sends {"mode","state","event","pasttime"} to the phone's port 5678 and the listeners. */
    void pushState(long event) {
        final String mode;
        final int state;
        final int past;
        synchronized (this) {
            lastEvent = event;
            mode = type.isOldHi() ? String.valueOf(oldWorkMode) : curMode;
            state = working ? STATE_WORKING : STATE_STANDBY;
            past = pastTime();
        }
        for (Listener l : listeners) {
            l.workStateChanged(mode, state, event, past);
        }
        if (type.isOldHi()) {
            return;   // the old app polls getallinfo instead
        }
        final String json = "{\"mode\":\"" + mode + "\",\"state\":" + state + ",\"event\":" + event
                + ",\"pasttime\":" + past + "}";
        final String host = phoneHost;
        final int port = phonePort;
        pusher.execute(() -> {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(host, port), 1000);
                OutputStream o = s.getOutputStream();
                o.write((json + "\r\n").getBytes(StandardCharsets.UTF_8));
                o.flush();
            } catch (IOException ignored) {
                // the phone is not listening (SSMessageService not bound): nothing to tell
            }
        });
    }

    void shutdown() {
        timer.shutdownNow();
        pusher.shutdownNow();
    }

    // ================================================================== helpers

    static int leadingInt(String s, int dflt) {
        if (s == null) {
            return dflt;
        }
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i == 0 ? dflt : Integer.parseInt(s.substring(0, i));
    }

    static double leadingDouble(String s, double dflt) {
        if (s == null) {
            return dflt;
        }
        int i = 0;
        while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
            i++;
        }
        try {
            return i == 0 ? dflt : Double.parseDouble(s.substring(0, i));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
