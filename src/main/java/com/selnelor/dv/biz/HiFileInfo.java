/*
 * Opens FileInfoActivity with a file's name, path, modification time and formatted size. Paths
 * under G.dv.getDownloadPath() are described by FileListManager.getFileInfo, which fills "create"
 * and "size" entries. Any other path is read from the local file system. The size is scaled to B,
 * KB, MB or GB before it goes into the intent.
 */
package com.selnelor.dv.biz;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.callario.xtugo.R;
import com.selnelor.dv.dlg.FileInfoActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HiFileInfo {
    private static final String TAG = "HiFileInfo";

    public static void fileInfoDialog(Context context, String path) {
        if (path == null || context == null)
            return;
        // Every "LRV" in the path becomes "MP4", so a low-quality entry shows the details of its
        // full-size video.
        if (path.contains("LRV")) {
            path = path.replace("LRV", "MP4");
        }
        /* Open the screen that shows the file info */
        Intent intent = new Intent(context, FileInfoActivity.class);
        String filename = path.substring(path.lastIndexOf("/") + 1);
        intent.putExtra("Filename", String.format(context.getString(R.string.filename),filename));
        intent.putExtra("StoragePath", String.format(context.getString(R.string.storage_path),path));
        String ModifyTime = "";
        long filesize = 0;
        // The test is a substring match, so any path containing the download path string takes the
        // FileListManager branch.
        if (path.contains(G.dv.getDownloadPath())) {
			try {
	            Map<String, String> info = new HashMap<String, String>();
	            FileListManager fileManager = new FileListManager();
	            fileManager.getFileInfo(path, info);
	            ModifyTime = info.get("create");
	            ModifyTime = formatDateTime(ModifyTime);
	            String str_size = info.get("size");
	            if (str_size != null) {
					// Ten or more digits may be past the int limit of 2147483647, so such strings
					// go through stringToLong. A non-numeric short string throws
					// NumberFormatException, which is caught; filesize then stays 0 while the time
					// already read is kept.
					if (str_size.length() >= 10) {

						Log.d(TAG, str_size);
						filesize = stringToLong(str_size);
					} else {
						filesize = Integer.parseInt(str_size);
					}
				}
	            info.clear();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
        } else {
            // For a missing file, lastModified() and length() both return 0, so the time is the
            // epoch and the size shows in bytes.
            File localFile = new File(path);
            Date date = new Date(localFile.lastModified());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            ModifyTime = sdf.format(date);
            filesize = localFile.length();
        }

        intent.putExtra("ModifyTime", String.format(context.getString(R.string.ibmodifyTime),ModifyTime));
        // Binary thresholds: 1536 bytes is under 1024*1024, so it shows as 1536/1024 = 1.5 with "
        // KB".
        if (filesize < 1024) {
            intent.putExtra("FileSize", String.format(context.getString(R.string.filesize_bytes),filesize) + " B");
        } else if (filesize < (1024*1024)) {
            intent.putExtra("FileSize", String.format(context.getString(R.string.filesize),filesize/1024f) + " KB");
        } else if (filesize < (1024*1024*1024)) {
            intent.putExtra("FileSize", String.format(context.getString(R.string.filesize),filesize/1024f/1024) + " MB");
        } else {
            intent.putExtra("FileSize", String.format(context.getString(R.string.filesize),filesize/1024f/1024/1024) + " GB");
        }
        context.startActivity(intent);
    }

    /**
     * Null gives "". A value that already has "/" and ":", or whose length is not 14, is returned
     * unchanged. A 14-character "yyyyMMddHHmmss" value is rewritten as "yyyy/MM/dd HH:mm:ss", and
     * if parsing fails the original string is returned.
     */
    private static String formatDateTime(String source) {
        String result = "";
        if (source == null) {
			return result;
		} else {
			result = source;
		}
        if (source.contains("/") && source.contains(":")) {
        	return result;
		}
        if (source.length() != 14) {
			return result;
		}
        SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat out = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date date = in.parse(source);
            if (date != null) {
                result = out.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the number digit by digit in base 10 from each character's offset from '0', so
     * "12345678901" gives 12345678901. Nothing is checked, so any other character still adds its
     * offset.
     */
    private static long stringToLong(String str){
        long num = 0;
        for(int i=0;i<str.length();i++){
            int temp = str.charAt(i) - '0';
            num = num*10 + temp;
        }
        return (num);
    }
}
