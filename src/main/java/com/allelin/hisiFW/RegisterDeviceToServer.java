/*
 * Builds a fixed-size header: the command type as little-endian bytes 0–3, the length at 4–7, and
 * a string from offset 8. The 200-byte form adds an MD5 string at offset 72. Strings use the
 * platform default charset with no terminator, unwritten bytes stay zero, and getBuf hands out the
 * internal array itself.
 */
package com.allelin.hisiFW;

import java.io.Serializable;

public class RegisterDeviceToServer implements Serializable {

  public int cmd_type;
  public int length;
  String data;

  private byte[] buf;

  public RegisterDeviceToServer(int CMD_TYPE, int length, String data) {
    buf = new byte[72];
    this.cmd_type = CMD_TYPE;
    this.length = length;
    this.data = data;
    System.arraycopy(toLH(CMD_TYPE), 0, buf, 0, toLH(CMD_TYPE).length);
    System.arraycopy(toLH(length), 0, buf, 4, toLH(length).length);
    System.arraycopy(StringtoLH(data), 0, buf, 8, StringtoLH(data).length);
  }

  public RegisterDeviceToServer(int CMD_TYPE, int length, String data,String md5) {
    this.cmd_type = CMD_TYPE;
    this.length = length;
    this.data = data;
    // The name should fit in 64 bytes: a longer one runs into offset 72, where md5 then overwrites
    // it, and past 192 bytes arraycopy throws IndexOutOfBoundsException.
    buf = new byte[200];
    System.arraycopy(toLH(CMD_TYPE), 0, buf, 0, toLH(CMD_TYPE).length);
    System.arraycopy(toLH(length), 0, buf, 4, toLH(length).length);
    System.arraycopy(StringtoLH(data), 0, buf, 8, StringtoLH(data).length);
    System.arraycopy(StringtoLH(md5), 0, buf, 72, StringtoLH(md5).length);
  }

  private static byte[] StringtoLH(String data) {
    return data.getBytes();
  }

  public byte[] getBuf() {
    return buf;
  }

  /**
   * int to LITTLEENDIAN byte4，数组从低到高排列，数组第一位是数字最低位
   *
   * @param num
   * @return 数组形式的 little-endian
   */
  private static byte[] toLH(int num) {
    byte[] b = new byte[4];
    int mask = 0xff;
    for (int i = 0; i < 4; i++) {
      // Example: 0x12345678 becomes 78 56 34 12.
      b[i] = (byte) ((num >> 8 * i) & mask);
    }
    return b;
  }

  /**
   * Short to LITTLEENDIAN byte4，数组从低到高排列，数组第一位是数字最低位
   *
   * @param num
   * @return 数组形式的 little-endian
   */
  private static byte[] toLH(short num) {
    byte[] b = new byte[4];
    int mask = 0xff;
    for (int i = 0; i < 4; i++) {
      // The short is sign-extended before shifting, so (short) -2 gives FE FF FF FF and 0x0102
      // gives 02 01 00 00.
      b[i] = (byte) ((num >> 8 * i) & mask);
    }
    return b;
  }
}
