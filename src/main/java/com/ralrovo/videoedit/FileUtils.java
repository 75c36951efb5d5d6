package com.ralrovo.videoedit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the editor.
 */
public class FileUtils {

    /**
     * Copies one file, replacing the target. The target's folder is created when missing.
     *
     * @return 0 when copied, -1 when the source is missing or the copy failed
     */
    public static int copySdcardFile(String fromFile, String toFile) {
        File source = new File(fromFile);
        if (!source.isFile()) {
            return -1;
        }
        File target = new File(toFile);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
