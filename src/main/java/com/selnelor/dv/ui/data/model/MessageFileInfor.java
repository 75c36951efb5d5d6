/*
 * Holds a command code, a length and a text payload as public fields with matching getters and
 * setters; unlike MessageCMD, its length is a long and it has no MD5.
 */
package com.selnelor.dv.ui.data.model;

import java.io.Serializable;

public class MessageFileInfor implements Serializable {
    public int CMD;

    public long DATA_LENTH;

    public String DATA;

    public int getCMD() {
        return CMD;
    }

    public void setCMD(int CMD) {
        this.CMD = CMD;
    }

    public long getDATA_LENTH() {
        return DATA_LENTH;
    }

    public void setDATA_LENTH(long DATA_LENTH) {
        this.DATA_LENTH = DATA_LENTH;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }
}
