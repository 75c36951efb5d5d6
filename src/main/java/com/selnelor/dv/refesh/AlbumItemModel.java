/*
 * Holds one album entry: a file path (or, from a full directory listing, a trimmed file name), a
 * timestamp, a type code, a byte length and two selection flags for list views, and lets it travel
 * between Android components as a Parcelable. Only path, date and type are written to and read
 * from a parcel, so an entry rebuilt from a parcel has length 0 and both flags false.
 */
package com.selnelor.dv.refesh;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumItemModel implements Parcelable {

    /**
     * Type codes compared by isImage, isVideo and isHDVideo; the scanner uses the same values to
     * decide which files to keep.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_HD_VIDEO = 3;

    public static final Creator<AlbumItemModel> CREATOR = new Creator<AlbumItemModel>() {
        @Override
        public AlbumItemModel createFromParcel(Parcel in) {
            return new AlbumItemModel(in);
        }

        @Override
        public AlbumItemModel[] newArray(int size) {
            return new AlbumItemModel[size];
        }
    };
    private String mPath;
    /**
     * Units depend on the producer: the suffix-filtered directory scan stores seconds, while the
     * full-listing mode stores lastModified milliseconds.
     */
    private long mAddedDate;
    private int mType;
    private boolean IsSelect;//是否被选择
    private boolean isNeedShowSelect;//是否显示选择框

    private long length;

    public AlbumItemModel(String path, long date, int type) {
        mPath = path;
        mAddedDate = date;
        mType = type;
    }

    public AlbumItemModel() {

    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public long getAddedDate() {
        return mAddedDate;
    }

    public void setAddedDate(long date) {
        mAddedDate = date;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isImage() {
        return mType == TYPE_IMAGE;
    }

    public boolean isVideo() {
        return mType == TYPE_VIDEO;
    }

    public boolean isHDVideo() {
        return mType == TYPE_HD_VIDEO;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setSelect(boolean select) {
        IsSelect = select;
    }

    public boolean isNeedShowSelect() {
        return isNeedShowSelect;
    }

    public void setNeedShowSelect(boolean needShowSelect) {
        isNeedShowSelect = needShowSelect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor below; a new
        // field has to be added at the same position in both.
        dest.writeString(this.mPath);
        dest.writeLong(this.mAddedDate);
        dest.writeInt(this.mType);
    }

    protected AlbumItemModel(Parcel in) {
        this.mPath = in.readString();
        this.mAddedDate = in.readLong();
        this.mType = in.readInt();
    }
}
