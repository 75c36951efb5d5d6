/*
 * Holds a single item name and a selected flag, and makes the pair passable through a Parcel. The
 * name is written as a string, and the flag is written as a single byte that the protected Parcel
 * constructor turns back into a boolean. CREATOR rebuilds instances from a parcel.
 */
package com.selnelor.dv.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GeneralPopupItemMode implements Parcelable {
    private String ItemName;
    private boolean IsSelect;


    public GeneralPopupItemMode(String itemName, boolean isSelect) {
        ItemName = itemName;
        IsSelect = isSelect;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setSelect(boolean select) {
        IsSelect = select;
    }

    public static Creator<GeneralPopupItemMode> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ItemName);
        // Writes the primitive boolean as one byte, 1 for true and 0 for false.
        dest.writeByte(IsSelect ? (byte) 1 : (byte) 0);
    }

    /**
     * The name is left null and the flag false until the setters are called.
     */
    public GeneralPopupItemMode() {
    }

    protected GeneralPopupItemMode(Parcel in) {
        ItemName = in.readString();
        // Any non-zero byte reads back as true, so the 1 written for true becomes true again.
        IsSelect = in.readByte() != 0;
    }

    public static final Creator<GeneralPopupItemMode> CREATOR = new Creator<GeneralPopupItemMode>() {
        @Override
        public GeneralPopupItemMode createFromParcel(Parcel source) {
            return new GeneralPopupItemMode(source);
        }

        @Override
        public GeneralPopupItemMode[] newArray(int size) {
            return new GeneralPopupItemMode[size];
        }
    };
}
