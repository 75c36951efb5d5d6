/*
 * Camera stand-in (dev/test only): the kinds of Wi-Fi action camera the stand-in can act as.
 * Stands in for the camera DEVICE, not for any library. See CameraStandIn.
 */
package standin.camera;

import java.util.Arrays;
import java.util.List;

/** The camera kinds the app tells apart by getdeviceattr's type/hardversion (or the Amba channel). */
public enum CameraType {
    /** HiSilicon camera on the old protocol: numeric work modes, biz.Setting CGIs, getallinfo. */
    HI_OLD("hi", "Hi3516CV300", "V1.0", "himc-YUTU-Hi3516CV300-IMX377-LiteOS-WIFI"),
    /** HiSilicon camera on the new protocol (hardversion NewAPP): named work modes and menus. */
    HI_NEWAPP("newapp", "Hi3516DV300", "NewAPP", "himc-YUTU-Hi3516DV300-IMX458-LiteOS-WIFI"),
    /** HiSilicon Hi3518EV300 (new protocol, own file browser in the app). */
    HI3518EV300("hi3518ev300", "Hi3518EV300", "NewAPP", "himc-YUTU-Hi3518EV300-SC2235-LiteOS-WIFI"),
    /** SigmaStar SSC8838: same CGI names, type counts, -s.MP4 low-res copies, /thumb thumbnails. */
    SSC8838("ssc8838", "SSC8838", "V2.0", "YUTU-X2-SSC8838-IMX415-RTOS-WIFI"),
    /** SigmaStar SSC8826: as SSC8838 plus the Normal/Emr/Photo folders (getdirname). */
    SSC8826("ssc8826", "SSC8826", "V2.0", "YUTU-X2S-SSC8826-IMX307-RTOS-WIFI"),
    /** Ambarella H75N: JSON command channel 7878 and data channel 8787, files under /tmp/SD0. */
    H75N("h75n", "H75N", "V3.0", "YUTU-X3-H75N-IMX577-ThreadX-WIFI");

    /** Name used on the command line and in camera.standin.type. */
    public final String id;
    /** getdeviceattr "type". */
    public final String chip;
    /** getdeviceattr "hardversion" ("NewAPP" switches the app to the new protocol). */
    public final String hardVersion;
    /** getdeviceattr "name" (model-brand-chip-sensor-OS-feature). */
    public final String deviceName;

    CameraType(String id, String chip, String hardVersion, String deviceName) {
        this.id = id;
        this.chip = chip;
        this.hardVersion = hardVersion;
        this.deviceName = deviceName;
    }

    public boolean isOldHi() {
        return this == HI_OLD;
    }

    public boolean isSigmastar() {
        return this == SSC8838 || this == SSC8826;
    }

    public boolean isAmba() {
        return this == H75N;
    }

    /** Types whose folders are Normal/Emr/Photo (listed by getdirname); the others use DCIM/100MEDIA. */
    public boolean hasTypeFolders() {
        return isSigmastar();
    }

    /** Accepts the id, the chip name or the enum name, case-insensitively ("newapp", "SSC8838", "H75N"...). */
    public static CameraType parse(String s) {
        for (CameraType t : values()) {
            if (t.id.equalsIgnoreCase(s) || t.chip.equalsIgnoreCase(s) || t.name().equalsIgnoreCase(s)) {
                return t;
            }
        }
        throw new IllegalArgumentException("unknown camera type '" + s + "', one of " + ids());
    }

    public static List<String> ids() {
        String[] ids = new String[values().length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = values()[i].id;
        }
        return Arrays.asList(ids);
    }
}
