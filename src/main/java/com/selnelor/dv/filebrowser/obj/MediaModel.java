/*
 * Plain value holder that can travel in Intents and Bundles as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order (path, create, time, size) and the same types.
 * Changing one without the other makes every field after the change read wrong.
 */
package com.selnelor.dv.filebrowser.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media file: its path (on the camera, relative to the camera's web root, or a local path),
 * creation time text, duration in seconds and size in bytes.
 */
public class MediaModel implements Parcelable {

    private String path;
    private String create;
    private int time;
    private long size;

    public MediaModel() {
    }

    public MediaModel(String path, String create, int time, long size) {
        this.path = path;
        this.create = create;
        this.time = time;
        this.size = size;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; readString gives back null
     * for a null string that was written.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        create = in.readString();
        time = in.readInt();
        size = in.readLong();
    }

    /**
     * Parcelable requires this public static field named CREATOR; the framework uses it to rebuild
     * single instances and arrays.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCreate() {
        return create;
    }

    public void setCreate(String create) {
        this.create = create;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(create);
        dest.writeInt(time);
        dest.writeLong(size);
    }

    @Override
    public String toString() {
        return "MediaModel{path='" + path + "', create='" + create + "', time=" + time + ", size=" + size + "}";
    }
}
