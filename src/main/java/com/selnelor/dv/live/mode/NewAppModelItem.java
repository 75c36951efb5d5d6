/*
 * Holds one selectable model entry: a display name, an icon resource id, a selected flag and two
 * more strings, all changeable through setters. Because the class is Serializable, all of its
 * fields are written out when it is serialized.
 */
package com.selnelor.dv.live.mode;

import java.io.Serializable;

public class NewAppModelItem implements Serializable {
    private String ModelName;
    /**
     * A drawable resource id, which the list adapter passes straight to setImageResource.
     */
    private int ModelIconId;
    /**
     * The list adapter reads this flag to show or hide the row's selection mark.
     */
    private boolean IsSelect;
    private String smdStr;
    private String TAG;

    public NewAppModelItem(String modelName, int modelIconId, boolean isSelect, String smdStr, String TAG) {
        ModelName = modelName;
        ModelIconId = modelIconId;
        IsSelect = isSelect;
        this.smdStr = smdStr;
        this.TAG = TAG;
    }

    public String getSmdStr() {
        return smdStr;
    }

    public void setSmdStr(String smdStr) {
        this.smdStr = smdStr;
    }

    public String getModelName() {
        return ModelName;
    }

    public void setModelName(String modelName) {
        ModelName = modelName;
    }

    public int getModelIconId() {
        return ModelIconId;
    }

    public void setModelIconId(int modelIconId) {
        ModelIconId = modelIconId;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setSelect(boolean select) {
        IsSelect = select;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }
}
