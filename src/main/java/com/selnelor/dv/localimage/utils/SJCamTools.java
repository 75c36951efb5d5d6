package com.selnelor.dv.localimage.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for the album's section headers.
 */
public class SJCamTools {

    /**
     * @param addedDate the file's date in seconds since the epoch, as the album scan stores it
     * @return the day it falls on, e.g. "2026-12-01"; files of one day share a header
     */
    public static String formatDay(long addedDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(new Date(addedDate * 1000L));
    }
}
