/*
 * Carries an int message type, together with an optional selected string and a position, as one
 * Serializable object. The type is required at construction, and the other two fields are filled
 * in by setters afterward.
 */
package com.selnelor.dv.ui.model;

import java.io.Serializable;

public class MessageEventModel implements Serializable {
    private int MESSAGE_TYPE;
    private String selectValue;
    private int position;

    /**
     * Only the type is set here, so selectValue stays null and position stays 0 until the setters
     * are called.
     */
    public MessageEventModel(int MESSAGE_TYPE) {
        this.MESSAGE_TYPE = MESSAGE_TYPE;
    }

    public int getMESSAGE_TYPE() {
        return MESSAGE_TYPE;
    }

    public void setMESSAGE_TYPE(int MESSAGE_TYPE) {
        this.MESSAGE_TYPE = MESSAGE_TYPE;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
