/*
 * Plain holder for an upload request: command code, byte length, file name and MD5 hex.
 * FirmwareClientThread fills its public fields and passes them to RegisterDeviceToServer, which
 * encodes them.
 */
package com.selnelor.dv.ui.data.model;

import java.io.Serializable;

public class MessageCMD implements Serializable {
    public int CMD;
    public int DATA_LENTH;
    public String DATA;
    public String MD5 ;

    public int getCMD() {
        return CMD;
    }

    public void setCMD(int CMD) {
        this.CMD = CMD;
    }

    public int getDATA_LENTH() {
        return DATA_LENTH;
    }

    public void setDATA_LENTH(int DATA_LENTH) {
        this.DATA_LENTH = DATA_LENTH;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }
}
