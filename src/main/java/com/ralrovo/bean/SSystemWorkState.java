/*
 * Parcelable snapshot of the system's work state: a work mode string, an int state code, a long
 * event code and how long the state has lasted. It also holds named integer codes for events and
 * states. Fields are fixed after construction, and the Parcel constructor reads them in
 * writeToParcel's order: string, int, long, int.
 */
package com.ralrovo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: 系统工作状态
 */
public class SSystemWorkState implements Parcelable {

    /**
     * These int event codes fit in the long event field without loss.
     */
    public static final int SS_EVENT_AMBA_PHOTO_START = 0x1003_000D;    //拍照开始
    public static final int SS_EVENT_AMBA_PHOTO_END = 0x1003_000E;      //拍照结束
    public static final int SS_EVENT_AMBA_VIDEO_START = 0x1005_0001;    //录像开始
    public static final int SS_EVENT_AMBA_VIDEO_END = 0x1005_0002;      //录像停止
    public static final int SS_EVENT_VIDEO_START = 1;  //录像开始
    public static final int SS_EVENT_VIDEO_END = 2;    //录像结束
    public static final int SS_EVENT_PHOTO_START = 3;  //拍照开始
    public static final int SS_EVENT_PHOTO_END = 4;    //拍照结束
    public static final int SS_EVENT_MODE = 11800001;  // MODE
    public static final int SS_EVENT_START = 11700001;  //开始
    public static final int SS_EVENT_END = 11700002;    //结束
    /**
     * State codes are plain ints, not an enum, so any other state value passes through parcelling
     * unchanged.
     */
    public static final int SS_STATE_WORKING = 20;  //工作中
    public static final int SS_STATE_STANDBY = 21;  //待机

    private String workMode;    //工作模式
    private int state;  //系统状态
    /**
     * A long written with writeLong; the Parcel constructor must read it with readLong, or
     * pastTime and everything after it would be misaligned.
     */
    private long event; //事件
    private int pastTime; //状态持续时长


    public SSystemWorkState(String workMode, int state, long event, int pastTime) {
        this.workMode = workMode;
        this.state = state;
        this.event = event;
        this.pastTime = pastTime;
    }

    protected SSystemWorkState(Parcel in) {
        workMode = in.readString();
        state = in.readInt();
        event = in.readLong();
        pastTime = in.readInt();
    }

    public static final Creator<SSystemWorkState> CREATOR = new Creator<SSystemWorkState>() {
        @Override
        public SSystemWorkState createFromParcel(Parcel in) {
            return new SSystemWorkState(in);
        }

        @Override
        public SSystemWorkState[] newArray(int size) {
            return new SSystemWorkState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(workMode);
        dest.writeInt(state);
        dest.writeLong(event);
        dest.writeInt(pastTime);
    }

    public String getWorkMode() {
        return workMode;
    }

    public int getState() {
        return state;
    }

    public long getEvent() {
        return event;
    }

    public int getPastTime() {
        return pastTime;
    }

    @Override
    public String toString() {
        return "SSystemWorkState{" +
                "workMode='" + workMode + '\'' +
                ", state=" + state +
                ", event=" + event +
                ", pastTime=" + pastTime +
                '}';
    }
}
