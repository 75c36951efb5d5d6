/*
 * Describes the memory card with public fields: a state enum plus total and used capacity in
 * megabytes. It becomes a Parcelable by writing the state as its ordinal, followed by the two
 * ints.
 */
package com.ralrovo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: TF卡实体类
 */
public class SSTFCardInfo implements Parcelable {

    // SD状态
    public enum TFCardState {
        NORMAL, // 正常状态
        FULL, // 已满
        NONE, // 无数据
        ERROR, // 错误
    }

    public TFCardState sdState;
    public int total; // 总容量（Mb）
    public int used; // 已经使用容量 (Mb)

    /**
     * Leaves sdState null and both capacities at 0.
     */
    public SSTFCardInfo() {
    }

    public SSTFCardInfo(TFCardState sdState, int total, int used) {
        this.sdState = sdState;
        this.total = total;
        this.used = used;
    }

    /**
     * Reads the ordinal written by writeToParcel, where -1 marks a null state. Any other value
     * indexes values(), so reordering or inserting enum constants changes what a parcelled ordinal
     * means.
     */
    protected SSTFCardInfo(Parcel in) {
        int state = in.readInt();
        sdState = state < 0 ? null : TFCardState.values()[state];
        total = in.readInt();
        used = in.readInt();
    }

    public static final Creator<SSTFCardInfo> CREATOR = new Creator<SSTFCardInfo>() {
        @Override
        public SSTFCardInfo createFromParcel(Parcel in) {
            return new SSTFCardInfo(in);
        }

        @Override
        public SSTFCardInfo[] newArray(int size) {
            return new SSTFCardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null is encoded as -1 so the reader can tell it apart from the first constant, whose
        // ordinal is 0.
        dest.writeInt(sdState == null ? -1 : sdState.ordinal());
        dest.writeInt(total);
        dest.writeInt(used);
    }

    @Override
    public String toString() {
        return "SSTFCardInfo{" +
                "sdState=" + sdState +
                ", total=" + total +
                ", used=" + used +
                '}';
    }
}
