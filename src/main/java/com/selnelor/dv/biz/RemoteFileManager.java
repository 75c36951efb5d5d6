/*
 * Wraps requests to CGI endpoints under /cgi-bin/hi3510 on a device at the given IP in static
 * helpers, building each GET URL and passing it to HttpProxy or parsing the response here. The
 * methods share no state and need no call order. The list methods add into a collection the caller
 * supplies and return its total size, or -1 when the HTTP status is not 200.
 */
package com.selnelor.dv.biz;

import android.util.Log;

import com.selnelor.dv.DebugKt;
import com.selnelor.dv.filebrowser.obj.MediaModel;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.HttpResult;
import com.selnelor.dv.net.StringParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

public class RemoteFileManager {

    public static int getFileCount(String ip) {

        // The file count is whatever HttpProxy.doForIntByKey reads for the key "count" in the
        // response.
        String url = String.format("http://%s%s%s", ip, "/cgi-bin/hi3510", "/getfilecount.cgi?");

        Log.d("mstrDVListFile?????????", "getFileCount:  ------------------  ????" );
        return HttpProxy.doForIntByKey(url, "count");
    }



    /**
     * Asks for entries from start to end, keeps the raw body on disk, then lets StringParser
     * append the parsed MediaModel entries to mediaList.
     */
    public static int getFileList(String ip, int start, int end, ArrayList<MediaModel> mediaList) {

        String url = String.format("http://%s%s/getfilelistinfoios.cgi?&-start=%d&-end=%d", ip, "/cgi-bin/hi3510", start, end);
        Log.d("852652111", "getFileList:  -----666666----------   "+ url );

        HttpResult hr = HttpProxy.doHttpGetForContent(url);

        if (hr.statusCode != HttpURLConnection.HTTP_OK) {
            Log.e("852652111", hr.content);
            return -1;
        }else{

            // The raw body is saved before parsing, so the file holds the last response that
            // returned 200.
            DebugKt.save(G.localUpdateDataPath+"/aa_media_files.txt",hr.content);

        }

        StringParser.getMediaList(hr.content, mediaList);

        Log.d("852652111", "getFileList:  -----666666----------   "+ mediaList.size() );

        return mediaList.size();
    }


    public static int getFileNameList(String ip, int start, int end, ArrayList<String> fileNameList) {
        String url = String.format("http://%s%s/getfilelist.cgi?&-start=%d&-end=%d", ip, "/cgi-bin/hi3510", start, end);

        HttpResult hr = HttpProxy.doHttpGetForContent(url);

        if (hr.statusCode != HttpURLConnection.HTTP_OK) {
            return -1;
        }

        // The response is a ';'-separated list; keep only media file names
        String[] fileNames = hr.content.split(";");
        for (String file : fileNames) {
            // The check is a case-insensitive match on the name's ending, so "clip.MP4" is kept
            // and "notes.txt" is dropped.
            if (file.toLowerCase().endsWith("mp4")
                    | file.toLowerCase().endsWith("lrv")
                    | file.toLowerCase().endsWith("dng")
                    | file.toLowerCase().endsWith("png")
                    | file.toLowerCase().endsWith("jpg")) {
                fileNameList.add(file);
            }
        }

        // Names already in the list before the call are counted too.
        return fileNameList.size();
    }

    public static int getFileInfo(String ip, String fileName, Map<String, String> fileInfo) {

        // fileName goes into the query string as given, with no URL encoding.
        String url = String.format("http://%s%s/getfileinfo.cgi?&-name=%s", ip, "/cgi-bin/hi3510", fileName);

        return HttpProxy.doForMap(url, fileInfo);
    }

    public static int deleteFile(String ip, String fileName) {
        String url = String.format("http://%s%s/deletefile.cgi?&-name=%s", ip, "/cgi-bin/hi3510", fileName);

        return HttpProxy.doForSuccess(url);
    }

    public static int deleteAllFiles(String ip) {
        String url = String.format("http://%s%s/deleteallfiles.cgi?", ip, "/cgi-bin/hi3510");

        return HttpProxy.doForSuccess(url);
    }

    public static int formatSdCard(String ip, Map<String, String> sdInfo) {
        // The request always names partition 1, and doForMap fills sdInfo from the response.
        String url = String.format("http://%s%s/sdcommand.cgi?-format&-partition=1", ip, "/cgi-bin/hi3510");

        return HttpProxy.doForMap(url, sdInfo);
    }

    public static int upgrade(String ip) {
        String url = String.format("http://%s%s/upgrade.cgi", ip, "/cgi-bin/hi3510");

        return HttpProxy.doForSuccess(url);
    }

}
