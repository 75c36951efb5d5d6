/*
 * Computes a firmware file's name, byte length and MD5 hex string when the object is constructed,
 * reading the file once as a stream, and packs these values into a byte buffer through
 * RegisterDeviceToServer. The constructor takes the name from the path and hands an open stream to
 * readSizeAndMd5, which consumes the stream and closes it. After that, the getters return the
 * stored values.
 */
package com.selnelor.dv.fw;

import android.content.Context;

import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FwInfo {

    private String md5;
    private String name;
    //升级文件大小
    private int size;

    /**
     * filePath is a file-system path. A missing file throws from this constructor.
     */
    public FwInfo(Context context, String filePath) throws Exception{
        InputStream in = new FileInputStream(filePath);
        File file = new File(filePath);
        this.name = file.getName();
        readSizeAndMd5(in);
    }

    //获取固件信息
    public byte[] getInfo() {

        // The number 2, size, name and md5 go into RegisterDeviceToServer, and its getBuf result
        // is returned as is. If hashing failed, size is 0 and md5 is null here.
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

    private void readSizeAndMd5(InputStream in) {

        if (in == null) {

            return;
        }

        MessageDigest md = null;
        byte[] tmpByte = new byte[1024];

        try {

            md = MessageDigest.getInstance("MD5");

            int totalReadCount = 0;
            int readCount = 0;

            // read returns -1 at end of stream, which ends the loop. Only readCount bytes are
            // hashed, so stale bytes left from an earlier, longer read never reach the digest.
            while ((readCount = in.read(tmpByte)) > 0) {

                totalReadCount += readCount;

                md.update(tmpByte, 0, readCount);
            }

            size = totalReadCount;

            BigInteger bi = new BigInteger(1, md.digest());

            // Signum 1 keeps the 16 digest bytes non-negative, and %032x pads with leading zeros.
            // A digest starting 0x0a therefore still gives 32 characters beginning "0a", not 31.
            md5 = String.format("%032x", bi);

        } catch (Exception e) {
            // Both fields are assigned only after the loop ends, so on any failure they keep their
            // defaults of 0 and null.
            e.printStackTrace();
        } finally {

            try {

                in.close();

            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }
}
