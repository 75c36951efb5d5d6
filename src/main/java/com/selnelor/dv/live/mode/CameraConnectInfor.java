/*
 * Carries four text fields about a camera connection (model, state, event and time) and can travel
 * through a Parcel, for example as an Intent extra. Writing and reading handle the fields one by
 * one in the same fixed order.
 */
package com.selnelor.dv.live.mode;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraConnectInfor implements Parcelable {

    private String Model;
    private String state;
    private String event;
    private String time;


    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public static Parcelable.Creator<CameraConnectInfor> getCREATOR() {
        return CREATOR;
    }

    /**
     * Any field may be null, because writeString and readString carry null through unchanged.
     */
    public CameraConnectInfor(String model, String state, String event, String time) {
        Model = model;
        this.state = state;
        this.event = event;
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order Model, state, event, time must match the Parcel constructor below; changing
        // one without the other would swap field values.
        dest.writeString(Model);
        dest.writeString(state);
        dest.writeString(event);
        dest.writeString(time);
    }

    public CameraConnectInfor() {
    }

    protected CameraConnectInfor(Parcel in) {
        this.Model = in.readString();
        this.state = in.readString();
        this.event = in.readString();
        this.time = in.readString();
    }

    /**
     * Android looks up this creator by the exact field name CREATOR, so it must stay public,
     * static and final under that name.
     */
    public static final Parcelable.Creator<CameraConnectInfor> CREATOR = new Parcelable.Creator<CameraConnectInfor>() {
        @Override
        public CameraConnectInfor createFromParcel(Parcel source) {
            return new CameraConnectInfor(source);
        }

        @Override
        public CameraConnectInfor[] newArray(int size) {
            return new CameraConnectInfor[size];
        }
    };
}
