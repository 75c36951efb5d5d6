/*
 * Feeds fixed strings to SSResponseParse and checks the results: key/value bodies made of var
 * entries, semicolon-separated file lists filtered by directory name, and a battery body whose
 * level is out of range.
 */
package com.ralrovo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrovo.bean.SSFileInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** The camera's `var key="value";` bodies and `;`-separated file lists, as the SigmaStar screens read them. */
@RunWith(RobolectricTestRunner.class)
public class SSResponseParseTest {

    @Test
    public void readsKeyValueBodiesUpToTheFirstMalformedEntry() {
        // Each entry here ends with CRLF; the line "broken" has no var form.
        HashMap<String, String> map = SSResponseParse.parseMessageToMap(
                "var capacity=\"85\";\r\nvar charge=\"1\";\r\nbroken\r\nvar ac=\"0\";\r\n");
        assertEquals("85", map.get("capacity"));
        assertEquals("1", map.get("charge"));
        // Entries on one line need the second form.
        HashMap<String, String> oneLine = SSResponseParse.parseMessageToMap2("var video=\"Normal,Loop\";var photo=\"Single\";");
        assertEquals("Normal,Loop", oneLine.get("video"));
        assertEquals("Single", oneLine.get("photo"));
    }

    @Test
    public void splitsFileListsByType() {
        // Four paths plus an empty entry from the trailing double semicolon: Normal holds A.MP4
        // and A.THM, and Photo holds B.JPG and C.DNG.
        String list = "/app/sd/Normal/A.MP4;/app/sd/Photo/B.JPG;/app/sd/Photo/C.DNG;/app/sd/Normal/A.THM;;";
        ArrayList<SSFileInfoBean> videos = SSResponseParse.parseGetFileList(list, "Normal");
        ArrayList<SSFileInfoBean> photos = SSResponseParse.parseGetFileList(list, "Photo");
        // Only one Normal entry counts although Normal holds two paths, so A.THM is left out;
        // Photo keeps both its JPG and its DNG.
        assertEquals(1, videos.size());
        assertEquals(2, photos.size());
        assertTrue(SSResponseParse.parseGetFileList(list, "Other").isEmpty());
    }

    @Test
    public void batteryLevelOutsideRangeShowsAsZero() {
        // A capacity of 140 is read back as 0.
        assertEquals(0, SSResponseParse.parseGetBatteryInfo("var capacity=\"140\";\r\nvar charge=\"0\";\r\n").capacity);
    }
}
