/*
 * Parcelable holder for one battery reading: a capacity value plus flags for charging and for
 * being on AC power. The constructor that reads a Parcel and writeToParcel must keep the same
 * field order.
 */
package com.ralrovo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SSBatteryInfo implements Parcelable {
    public int capacity;
    public boolean bCharging;
    public boolean bAC;

    public SSBatteryInfo(int capacity, boolean bCharging, boolean bAC) {
        this.capacity = capacity;
        this.bCharging = bCharging;
        this.bAC = bAC;
    }

    public SSBatteryInfo() {

    }

    /**
     * Reads in the order writeToParcel writes: capacity as an int, then the two flags as bytes,
     * where any nonzero byte counts as true.
     */
    protected SSBatteryInfo(Parcel in) {
        capacity = in.readInt();
        bCharging = in.readByte() != 0;
        bAC = in.readByte() != 0;
    }

    public static final Creator<SSBatteryInfo> CREATOR = new Creator<SSBatteryInfo>() {
        @Override
        public SSBatteryInfo createFromParcel(Parcel in) {
            return new SSBatteryInfo(in);
        }

        @Override
        public SSBatteryInfo[] newArray(int size) {
            return new SSBatteryInfo[size];
        }
    };

    @Override
    public String toString() {
        return "SSBatteryInfo{" +
                "capacity=" + capacity +
                ", bCharging=" + bCharging +
                ", bAC=" + bAC +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(capacity);
        // Each boolean is written as a byte of 1 or 0, which the parcel constructor turns back
        // into a boolean with readByte.
        dest.writeByte((byte) (bCharging ? 1 : 0));
        dest.writeByte((byte) (bAC ? 1 : 0));
    }
}
