/*
 * Holds a camera's name, an int image ID and a connection flag that can be null, and lets them be
 * passed between Android components through a Parcel. writeToParcel writes the three fields in a
 * fixed order, and the protected Parcel constructor reads them back in that same order. CREATOR
 * calls that constructor to rebuild an instance.
 */
package com.selnelor.dv.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraInfor implements Parcelable {
    private String CameraName;
    private int CameraImageID;
    /**
     * This is a boxed Boolean, so it can hold null as well as true or false.
     */
    private Boolean IsConnect;

    public CameraInfor(String cameraName, int cameraImageID, Boolean isConnect) {
        CameraName = cameraName;
        CameraImageID = cameraImageID;
        IsConnect = isConnect;
    }

    public String getCameraName() {
        return CameraName;
    }

    public void setCameraName(String cameraName) {
        CameraName = cameraName;
    }

    public int getCameraImageID() {
        return CameraImageID;
    }

    public void setCameraImageID(int cameraImageID) {
        CameraImageID = cameraImageID;
    }

    public Boolean getConnect() {
        return IsConnect;
    }

    public void setConnect(Boolean connect) {
        IsConnect = connect;
    }

    public static Creator<CameraInfor> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CameraName);
        dest.writeInt(CameraImageID);
        // writeValue stores a type tag with the value, so a null flag survives the trip. The
        // readValue call in the Parcel constructor must stay in the third position to match.
        dest.writeValue(IsConnect);
    }

    /**
     * The fields are left at their defaults: the name and connect flag are null and the image ID
     * is 0.
     */
    public CameraInfor() {
    }

    protected CameraInfor(Parcel in) {
        CameraName = in.readString();
        CameraImageID = in.readInt();
        IsConnect = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<CameraInfor> CREATOR = new Creator<CameraInfor>() {
        @Override
        public CameraInfor createFromParcel(Parcel source) {
            return new CameraInfor(source);
        }

        @Override
        public CameraInfor[] newArray(int size) {
            return new CameraInfor[size];
        }
    };
}
