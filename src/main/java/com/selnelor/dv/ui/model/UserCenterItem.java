/*
 * Holds a list entry that is either marked as a title or carries an item name, an int drawable ID,
 * a URL and an external-link flag, and passes it through a Parcel. The two booleans are sent as
 * single bytes at the start and the end of the parcel, with the strings and the int between them.
 * The protected Parcel constructor reads these in the same order as writeToParcel. CREATOR
 * rebuilds instances from a parcel.
 */
package com.selnelor.dv.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserCenterItem  implements Parcelable {
    private boolean IsTitle;
    private String Title;
    private String ItemName;
    private int drawableID;
    private String url;
    private boolean IsOutLink;

    /**
     * Stores all six values as given, with no checks that the URL or the names are non-null.
     */
    public UserCenterItem(boolean isTitle, String title, String ItemName, int drawableID, String url, boolean isOutLink) {
        IsTitle = isTitle;
        Title = title;
        this.ItemName = ItemName;
        this.drawableID = drawableID;
        this.url = url;
        this.IsOutLink = isOutLink;
    }

    public boolean isTitle() {
        return IsTitle;
    }

    /**
     * This overload shares the name setTitle with the String setter, and Java picks between them
     * by argument type. setTitle(true) changes IsTitle, while setTitle(null) can only match the
     * String version, because a primitive boolean cannot be null, so it clears Title.
     */
    public void setTitle(boolean title) {
        IsTitle = title;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public int getDrawableID() {
        return drawableID;
    }

    public void setDrawableID(int drawableID) {
        this.drawableID = drawableID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isOutLink() {
        return IsOutLink;
    }

    public void setOutLink(boolean outLink) {
        IsOutLink = outLink;
    }

    public static Creator<UserCenterItem> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first byte is the title flag, written as 1 for true and 0 for false. The last byte
        // is the external-link flag. Moving either one would shift the reads of every field after
        // it.
        dest.writeByte(IsTitle ? (byte) 1 : (byte) 0);
        dest.writeString(Title);
        dest.writeString(ItemName);
        dest.writeInt(drawableID);
        dest.writeString(url);
        dest.writeByte(IsOutLink ? (byte) 1 : (byte) 0);
    }

    /**
     * Both flags start as false, the strings as null and the drawable ID as 0.
     */
    public UserCenterItem() {
    }

    protected UserCenterItem(Parcel in) {
        IsTitle = in.readByte() != 0;
        Title = in.readString();
        ItemName = in.readString();
        drawableID = in.readInt();
        url = in.readString();
        // Any non-zero byte becomes true, which matches the 1 written for true.
        IsOutLink = in.readByte() != 0;
    }

    public static final Creator<UserCenterItem> CREATOR = new Creator<UserCenterItem>() {
        @Override
        public UserCenterItem createFromParcel(Parcel source) {
            return new UserCenterItem(source);
        }

        @Override
        public UserCenterItem[] newArray(int size) {
            return new UserCenterItem[size];
        }
    };
}
