/*
 * Reads a firmware file once to get its byte count, file name and lowercase MD5 hex, and packs
 * them into the 200-byte header that FwUpload sends before the file body. All the work happens in
 * the constructor, so the getters afterwards return fixed values.
 */
package com.allelin.hisiFW;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FwInfo {
    private int size;
    private String name;
    private String md5;

    /**
     * Reads the whole file once to get its byte count and MD5; readSizeAndMd5 closes the stream.
     */
    public FwInfo(Context context, String filePath) throws Exception {
        InputStream inputStream = new FileInputStream(filePath);
        name = new File(filePath).getName();
        readSizeAndMd5(inputStream);
    }

    public byte[] getInfo() {
        // Command type 2, the byte count as the length field, the name at offset 8 and md5 at
        // offset 72.
        return new RegisterDeviceToServer(2, size, name, md5).getBuf();
    }

    public int getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getMd5() {
        return md5;
    }


    private void readSizeAndMd5(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }

        byte[] buffer = new byte[1024];
        try {
            int len = -1;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int totalLen = 0;
            // FileInputStream.read returns -1 at end of file; with a 1024-byte buffer it never
            // returns 0, so the loop ends only at end of file or on an exception.
            while ((len = inputStream.read(buffer)) > 0) {
                totalLen += len;
                digest.update(buffer, 0, len);
            }
            size = totalLen;
            // Signum 1 keeps the 16 digest bytes positive, and %032x pads with leading zeros, so a
            // digest whose first byte is 0x0a still gives 32 hex characters instead of 31.
            final BigInteger bigInt = new BigInteger(1, digest.digest());
            md5 = String.format("%032x", bigInt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
