/*
 * Describes one settings row, with two int kind codes, a name, a current value, a command string,
 * an output value, an optional Android View and a clickable flag. Each field can be written to and
 * read back from a Parcel in one fixed order. The View only makes that trip if it also implements
 * Parcelable. CREATOR rebuilds instances through the protected Parcel constructor.
 */
package com.selnelor.dv.ui.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class SettingItemModel implements Parcelable {
    private int Type;
    private int TypeID;
    private String ItemName;
    private String CurrentValue;
    private String CMDStr;
    private String OutValue;
    /**
     * This holds a live View reference rather than plain data, so it is the one field that may not
     * survive parceling.
     */
    private View view;
    /**
     * This flag is stored as a primitive and sent through the parcel as a single byte.
     */
    private boolean enableClick;

    /**
     * Stores all eight values as given, including the View reference, with no copying or checks.
     */
    public SettingItemModel(int type, int typeID, String itemName, String currentValue, String CMDStr, String outValue, View view, boolean enableClick) {
        Type = type;
        TypeID = typeID;
        ItemName = itemName;
        CurrentValue = currentValue;
        this.CMDStr = CMDStr;
        OutValue = outValue;
        this.view = view;
        this.enableClick = enableClick;
    }

    public boolean isEnableClick() {
        return enableClick;
    }

    public void setEnableClick(boolean enableClick) {
        this.enableClick = enableClick;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getTypeID() {
        return TypeID;
    }

    public void setTypeID(int typeID) {
        TypeID = typeID;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public String getCurrentValue() {
        return CurrentValue;
    }

    public void setCurrentValue(String currentValue) {
        CurrentValue = currentValue;
    }

    public String getCMDStr() {
        return CMDStr;
    }

    public void setCMDStr(String CMDStr) {
        this.CMDStr = CMDStr;
    }

    public String getOutValue() {
        return OutValue;
    }

    public void setOutValue(String outValue) {
        OutValue = outValue;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public static Creator<SettingItemModel> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here fixes the read order in the Parcel constructor: two ints, then four
        // strings, then the view, then enableClick.
        dest.writeInt(this.Type);
        dest.writeInt(this.TypeID);
        dest.writeString(this.ItemName);
        dest.writeString(this.CurrentValue);
        dest.writeString(this.CMDStr);
        dest.writeString(this.OutValue);
        // A View that is not also Parcelable is written as null. An ordinary View therefore comes
        // back null after a round trip, while the other seven fields are kept.
        dest.writeParcelable(this.view instanceof Parcelable ? (Parcelable) this.view : null, flags);
        // Writes true as the byte 1 and false as the byte 0.
        dest.writeByte(this.enableClick ? (byte) 1 : (byte) 0);
    }

    public SettingItemModel() {
    }

    protected SettingItemModel(Parcel in) {
        this.Type = in.readInt();
        this.TypeID = in.readInt();
        this.ItemName = in.readString();
        this.CurrentValue = in.readString();
        this.CMDStr = in.readString();
        this.OutValue = in.readString();
        // Reads the parcelable slot with View's class loader and casts the result to View. A null
        // written in writeToParcel comes back as null here.
        this.view = (View) in.readParcelable(View.class.getClassLoader());
        // Any non-zero byte becomes true, which matches the 1 and 0 written for this flag.
        this.enableClick = in.readByte() != 0;
    }

    public static final Creator<SettingItemModel> CREATOR = new Creator<SettingItemModel>() {
        @Override
        public SettingItemModel createFromParcel(Parcel source) {
            return new SettingItemModel(source);
        }

        @Override
        public SettingItemModel[] newArray(int size) {
            return new SettingItemModel[size];
        }
    };
}
