/*
 * Carries a version name and a version time as a Parcelable, so it can be written to a Parcel and
 * rebuilt from one.
 */
package com.selnelor.dv.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HardVersionMode implements Parcelable {
    private String VersionName;
    private String VersionTime;

    public HardVersionMode(String versionName, String versionTime) {
        this.VersionName = versionName;
        this.VersionTime = versionTime;
    }

    public String getVersionName() {
        return VersionName;
    }

    public void setVersionName(String versionName) {
        VersionName = versionName;
    }

    public String getVersionTime() {
        return VersionTime;
    }

    public void setVersionTime(String versionTime) {
        VersionTime = versionTime;
    }

    public static Creator<HardVersionMode> getCREATOR() {
        return CREATOR;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match the Parcel constructor, which reads the name and then the
        // time; changing only one side would swap the two values.
        parcel.writeString(this.VersionName);
        parcel.writeString(this.VersionTime);
    }

    /**
     * Leaves both fields null until the setters run.
     */
    public HardVersionMode(){

    };
    protected HardVersionMode(Parcel parcel) {
        this.VersionName = parcel.readString();
        this.VersionTime = parcel.readString();
    }

    /**
     * Android's unparceling looks up this public static CREATOR field; getCREATOR returns the same
     * object.
     */
    public static final Creator<HardVersionMode> CREATOR = new Creator<HardVersionMode>() {
        @Override
        public HardVersionMode createFromParcel(Parcel source) {
            return new HardVersionMode(source);
        }

        @Override
        public HardVersionMode[] newArray(int size) {
            return new HardVersionMode[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }
}
