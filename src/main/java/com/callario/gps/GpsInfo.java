/*
 * Loads native library libGpsInfo at class initialization; getGpsInfo is implemented natively,
 * taking a file path and returning a string.
 */
package com.callario.gps;

public class GpsInfo {

    public native String getGpsInfo( String filePath);

    public static final  String GET_GPS_INFO="Get GPS Info";
    public static final  String NO_FILE_FOUND="No File Found";
    public static final  String NOT_SELNELOR_GKU="Not GKUVISION";

    static {
        System.loadLibrary("GpsInfo");
    }
}
