package com.selnelor.dv.biz;

import com.callario.xtugo.R;

/**
 * Plain data of the hi3510 protocol: command results, SD card, battery and device attributes, and
 * the messages shown for the camera's sync events.
 */
public class Common {

    /**
     * The result of a shutter command. returnCode -1 means the camera refused or did not answer;
     * errorCode then holds the camera's error code (0 when it gave none).
     */
    public static class Result {
        public int returnCode;
        public int errorCode;

        @Override
        public String toString() {
            return "Result{returnCode=" + returnCode + ", errorCode=0x" + Integer.toHexString(errorCode) + "}";
        }
    }

    /**
     * SD card state. sdState: 0 usable, 1 full, 2 no card, 3 card error. total and used are in MB.
     */
    public static class SdCardInfo {
        public static final int SD_OK = 0;
        public static final int SD_FULL = 1;
        public static final int SD_NONE = 2;
        public static final int SD_ERROR = 3;

        public int sdState;
        public int total;
        public int used;
    }

    /**
     * Battery state: on external power (bAC), charging, and the capacity in percent.
     */
    public static class BatteryInfo {
        public boolean bAC;
        public boolean bCharging;
        public int capactiy;
    }

    /**
     * The camera's attributes as getdeviceattr.cgi reports them.
     */
    public static class DeviceAttr {
        public String name;
        public String serialNum;
        public String softVersion;
        public String hardVersion;
        public String type;

        public DeviceAttr() {
        }

        @Override
        public String toString() {
            return "DeviceAttr{name=" + name + ", serialNum=" + serialNum + ", softVersion=" + softVersion
                    + ", hardVersion=" + hardVersion + ", type=" + type + "}";
        }
    }

    /**
     * The message shown for each sync event code 1..18 (index 0 is no event).
     */
    public static final int[] aEventStringRes = {
            0,
            R.string.event_record_started,      // 1
            R.string.event_record_stopped,      // 2
            R.string.event_photo_taken,         // 3
            R.string.event_sd_inserted,         // 4
            R.string.event_sd_removed,          // 5
            R.string.event_sd_error,            // 6
            R.string.event_sd_full,             // 7
            R.string.event_battery_low,         // 8
            R.string.event_battery_critical,    // 9
            R.string.event_overheat,            // 10
            R.string.event_settings_changed,    // 11
            R.string.event_mode_changed,        // 12
            R.string.event_sd_formatting,       // 13
            R.string.event_sd_formatted,        // 14
            R.string.event_upgrade_started,     // 15
            R.string.event_time_synchronized,   // 16
            R.string.event_charging,            // 17
            R.string.event_on_battery,          // 18
    };
}
