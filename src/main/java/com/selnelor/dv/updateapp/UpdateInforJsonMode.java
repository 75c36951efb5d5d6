/*
 * Holds a device name, a version and a source name, and can be passed between Android components
 * as a Parcelable. Instances come from the three-argument constructor, from the empty constructor
 * plus setters, or from a parcel through CREATOR.
 */
package com.selnelor.dv.updateapp;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateInforJsonMode implements Parcelable {

    private String devicename;
    private String version;
    private String sourcename;

    public UpdateInforJsonMode(String devicename, String version, String sourcename) {
        this.devicename = devicename;
        this.version = version;
        this.sourcename = sourcename;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSourcename() {
        return sourcename;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    /**
     * The platform uses this to rebuild instances and arrays from a parcel; getCREATOR just
     * returns it.
     */
    public static final Creator<UpdateInforJsonMode> CREATOR = new Creator<UpdateInforJsonMode>() {


        @Override
        public UpdateInforJsonMode createFromParcel(Parcel in) {
            return new UpdateInforJsonMode(in);
        }

        @Override
        public UpdateInforJsonMode[] newArray(int size) {
            return new UpdateInforJsonMode[size];
        }
    };

    public static Creator<UpdateInforJsonMode> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Writes the three strings in a fixed order that the Parcel constructor below reads back.
     * Changing one order without the other swaps the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.devicename);
        dest.writeString(this.version);
        dest.writeString(this.sourcename);
    }

    /**
     * Leaves all three fields null until the setters are called.
     */
    public UpdateInforJsonMode(){

    }

    protected UpdateInforJsonMode(Parcel in){
        this.devicename = in.readString();
        this.version = in.readString();
        this.sourcename = in.readString();
    }
}
