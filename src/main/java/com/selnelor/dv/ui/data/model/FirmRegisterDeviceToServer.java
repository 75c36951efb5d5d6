/*
 * Packs a command, a length, a name and an MD5 string into a fixed 200-byte buffer for sending:
 * the command as a little-endian int at offset 0, the length at 4, the name's bytes from 8 and the
 * MD5's bytes from 72, with unused bytes left zero.
 */
package com.selnelor.dv.ui.data.model;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class FirmRegisterDeviceToServer implements Serializable {
    public int cmd_type;
    public long length;
    String data;
    private byte[] buf = new byte[200];
    String md5;

    public FirmRegisterDeviceToServer(int cmd_type, int length, String data, String md5) {
        this.cmd_type = cmd_type;
        this.length = length;
        this.data = data;
        this.md5 = md5;

        //将 int cmd_type 转 byte[] 放入字节数组
        byte[] cmdTypeBytes = toLH(cmd_type);
        System.arraycopy(cmdTypeBytes, 0, buf, 0, cmdTypeBytes.length);

        //将  int length 转 byte[] 放入字节数组
        byte[] lengthBytes = toLH(length);
        // The int parameter, not the long field, is passed, so the int overload runs: 25600
        // (0x6400) becomes 00 64 00 00.
        System.arraycopy(lengthBytes, 0, buf, 4, lengthBytes.length);

        //将 String data 转 byte[] 放入字节数组
        byte[] dataBytes = StringtoLH(data);
        // The name must fit in the 64 bytes before offset 72 or the MD5 copy overwrites its tail,
        // and any copy running past byte 199 makes arraycopy throw.
        System.arraycopy(dataBytes, 0, buf, 8, dataBytes.length);

        //将  md5 转 byte[] 放入字节数组
        byte[] md5Bytes = StringtoLH(md5);
        System.arraycopy(md5Bytes, 0, buf, 72, md5Bytes.length);
    }

    /**
     * Big-endian, ByteBuffer's default order, the opposite of toLH's low-byte-first order.
     */
    public byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.putLong(0, x);
        return buffer.array();
    }

    private static byte[] StringtoLH(String s) {
        // Uses the platform default charset.
        return s.getBytes();
    }

    public byte[] getBuf() {
        return buf;
    }

    // int 转 byte[]
    private static byte[] toLH(int n) {
        byte[] b = new byte[4];
        // Lowest byte first: 2 becomes 02 00 00 00.
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

    // short 转 byte[]
    private static byte[] toLH(short n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

}
