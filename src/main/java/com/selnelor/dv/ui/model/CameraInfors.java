/*
 * Holds one record of camera details, mostly strings and ints plus a long, and carries it across
 * Android process or component boundaries through a Parcel. writeToParcel and the protected Parcel
 * constructor form a pair that must list all ten fields in the same order and with the same write
 * and read method for each type. CREATOR is the entry point the platform uses to unparcel the
 * record. toString produces a one-line text dump of every field.
 */
package com.selnelor.dv.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Camera信息类
 **/
public class CameraInfors implements Parcelable {
    private String name;
    private int serialnum;
    private String type;
    private int networkstatus;
    private String softversion;
    private String hardversion;
    private String startdate;
    /**
     * This is the only long field, so it is paired with writeLong and readLong. Changing its type
     * means changing both of those calls together.
     */
    private long runtimes;
    private int model;
    private int timeout;

    /**
     * Stores all ten values as given, with no checks on ranges or nulls.
     */
    public CameraInfors(String name, int serialnum, String type, int networkstatus, String softversion, String hardversion, String startdate, long runtimes, int model, int timeout) {
        this.name = name;
        this.serialnum = serialnum;
        this.type = type;
        this.networkstatus = networkstatus;
        this.softversion = softversion;
        this.hardversion = hardversion;
        this.startdate = startdate;
        this.runtimes = runtimes;
        this.model = model;
        this.timeout = timeout;
    }

    /**
     * String fields are wrapped in single quotes and numbers are printed bare. A null name prints
     * as name='null', because string concatenation turns null into the text "null".
     */
    @Override
    public String toString() {
        return "CameraInfors{" +
                "name='" + name + '\'' +
                ", serialnum=" + serialnum +
                ", type='" + type + '\'' +
                ", networkstatus=" + networkstatus +
                ", softversion='" + softversion + '\'' +
                ", hardversion='" + hardversion + '\'' +
                ", startdate='" + startdate + '\'' +
                ", runtimes=" + runtimes +
                ", model=" + model +
                ", timeout=" + timeout +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSerialnum() {
        return serialnum;
    }

    public void setSerialnum(int serialnum) {
        this.serialnum = serialnum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNetworkstatus() {
        return networkstatus;
    }

    public void setNetworkstatus(int networkstatus) {
        this.networkstatus = networkstatus;
    }

    public String getSoftversion() {
        return softversion;
    }

    public void setSoftversion(String softversion) {
        this.softversion = softversion;
    }

    public String getHardversion() {
        return hardversion;
    }

    public void setHardversion(String hardversion) {
        this.hardversion = hardversion;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public long getRuntimes() {
        return runtimes;
    }

    public void setRuntimes(long runtimes) {
        this.runtimes = runtimes;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns the same static CREATOR instance that the platform finds by the field name CREATOR.
     */
    public static Creator<CameraInfors> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The ten writes mix strings and ints, so each read in the Parcel constructor has to use the
     * matching type at the matching position. For example, adding a string after name here without
     * adding it at the same point in the constructor would make serialnum be read from the wrong
     * bytes, and every later field would shift too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(serialnum);
        dest.writeString(type);
        dest.writeInt(networkstatus);
        dest.writeString(softversion);
        dest.writeString(hardversion);
        dest.writeString(startdate);
        // writeLong takes eight bytes where writeInt takes four, so readLong must be used at the
        // same position when reading.
        dest.writeLong(runtimes);
        dest.writeInt(model);
        dest.writeInt(timeout);
    }

    /**
     * All string fields start as null and all numbers as 0. writeString accepts null and
     * readString returns it, so such an empty record round-trips unchanged.
     */
    public CameraInfors() {
    }

    protected CameraInfors(Parcel in) {
        name = in.readString();
        serialnum = in.readInt();
        type = in.readString();
        networkstatus = in.readInt();
        softversion = in.readString();
        hardversion = in.readString();
        startdate = in.readString();
        runtimes = in.readLong();
        model = in.readInt();
        // timeout is the last value read, matching the last write in writeToParcel. Any bytes
        // after it in the parcel are not consumed by this constructor.
        timeout = in.readInt();
    }

    public static final Creator<CameraInfors> CREATOR = new Creator<CameraInfors>() {
        @Override
        public CameraInfors createFromParcel(Parcel source) {
            return new CameraInfors(source);
        }

        @Override
        public CameraInfors[] newArray(int size) {
            return new CameraInfors[size];
        }
    };
}
