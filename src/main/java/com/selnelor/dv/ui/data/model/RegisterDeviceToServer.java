package com.selnelor.dv.ui.data.model;

import java.io.Serializable;

/**
 * Builds a little-endian packet header: cmd_type in bytes 0-3, length in 4-7, data from byte 8.
 */
public class RegisterDeviceToServer implements Serializable {
    public int cmd_type;
    public int length;
    String data;
    private byte[] buf = new byte[72];

    /**
     * 72-byte form. Data longer than 64 bytes throws.
     */
    public RegisterDeviceToServer(int cmd_type, int length, String data) {
        this.cmd_type = cmd_type;
        this.length = length;
        this.data = data;

        //将 int cmd_type 转 byte[] 放入字节数组
        byte[] cmdTypeBytes = toLH(cmd_type);
        System.arraycopy(cmdTypeBytes, 0, buf, 0, cmdTypeBytes.length);

        //将  int length 转 byte[] 放入字节数组
        byte[] lengthBytes = toLH(length);
        System.arraycopy(lengthBytes, 0, buf, 4, lengthBytes.length);

        //将 String data 转 byte[] 放入字节数组
        byte[] dataBytes = StringtoLH(data);
        System.arraycopy(dataBytes, 0, buf, 8, dataBytes.length);
    }

    /**
     * 200-byte form that adds md5 from byte 72. Data over 64 bytes is overwritten by md5, md5 over
     * 128 bytes throws, and null data or md5 throws.
     */
    public RegisterDeviceToServer(int cmd_type, int length, String data,String md5) {
        this.cmd_type = cmd_type;
        this.length = length;
        this.data = data;
        buf = new byte[200];
        //将 int cmd_type 转 byte[] 放入字节数组
        byte[] cmdTypeBytes = toLH(cmd_type);
        System.arraycopy(cmdTypeBytes, 0, buf, 0, cmdTypeBytes.length);

        //将  int length 转 byte[] 放入字节数组
        byte[] lengthBytes = toLH(length);
        System.arraycopy(lengthBytes, 0, buf, 4, lengthBytes.length);

        //将 String data 转 byte[] 放入字节数组
        byte[] dataBytes = StringtoLH(data);
        System.arraycopy(dataBytes, 0, buf, 8, dataBytes.length);

        //将  md5 转 byte[] 放入字节数组
        byte[] md5Bytes = StringtoLH(md5);
        System.arraycopy(md5Bytes, 0, buf, 72, md5Bytes.length);
    }

    /**
     * Uses the platform default charset, so non-ASCII names can take several bytes per character.
     */
    private static byte[] StringtoLH(String s) {
        return s.getBytes();
    }

    /**
     * Returns the internal array itself, so changes to it alter this header.
     */
    public byte[] getBuf() {
        return buf;
    }

    // int 转 byte[]
    private static byte[] toLH(int n) {
        byte[] b = new byte[4];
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
