/*
 * Bundles the preview screen's state into one Parcelable: the current mode key, work state,
 * command and mode icon resources, resolution text, quick-setting header, loop recording time,
 * card and battery info, and the map of supported work modes. writeToParcel writes the ten fields
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. The three nested objects travel as Parcelables and the mode map as a generic map.
 * Setters change the instance in place, and getters return the stored references, including the
 * map itself.
 */
package com.ralrovo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class SSPreviewSaveInfo implements Parcelable {

    private String curMode; //当前工作模式, 多语言键值
    private SSystemWorkState workState; //当前系统工作状态
    private int ivCommandRes;   //当前指令图标资源
    private String resolutionString; //当前指令分辨率字符串
    private int modeImageRes;    //当前指令对应的图标资源

    private String fastSettingValue;  //当前快捷设置头
    private int quickStoriesRecordTime; //当前循环录制时间
    private SSTFCardInfo tfCardInfo;   //SD卡信息
    private SSBatteryInfo batteryInfo; //电池信息
    /**
     * Written with writeMap and read back with readHashMap, so its keys and values must be types
     * the Parcel value format supports; String keys and ArrayList of String values are.
     */
    private HashMap<String, ArrayList<String>> allWorkMode;  //支持的所有工作模式

    public SSPreviewSaveInfo(String curMode, SSystemWorkState workState, int ivCommandRes, String resolutionString, int modeImageRes, String fastSettingValue, int quickStoriesRecordTime, SSTFCardInfo tfCardInfo, SSBatteryInfo batteryInfo, HashMap<String, ArrayList<String>> allWorkMode) {
        this.curMode = curMode;
        this.workState = workState;
        this.ivCommandRes = ivCommandRes;
        this.resolutionString = resolutionString;
        this.modeImageRes = modeImageRes;
        this.fastSettingValue = fastSettingValue;
        this.quickStoriesRecordTime = quickStoriesRecordTime;
        this.tfCardInfo = tfCardInfo;
        this.batteryInfo = batteryInfo;
        this.allWorkMode = allWorkMode;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving or adding a field in one
     * method but not the other shifts every later read. Each nested Parcelable is read with its
     * own class's loader so that its CREATOR can be found.
     */
    protected SSPreviewSaveInfo(Parcel in) {
        curMode = in.readString();
        workState = in.readParcelable(SSystemWorkState.class.getClassLoader());
        ivCommandRes = in.readInt();
        resolutionString = in.readString();
        modeImageRes = in.readInt();
        fastSettingValue = in.readString();
        quickStoriesRecordTime = in.readInt();
        tfCardInfo = in.readParcelable(SSTFCardInfo.class.getClassLoader());
        batteryInfo = in.readParcelable(SSBatteryInfo.class.getClassLoader());
        // readHashMap returns a raw HashMap, so the value types are not checked when it is
        // assigned to the generic field.
        allWorkMode = in.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * Android's unparcelling entry point; both methods delegate to the Parcel constructor or to
     * plain array allocation.
     */
    public static final Creator<SSPreviewSaveInfo> CREATOR = new Creator<SSPreviewSaveInfo>() {
        @Override
        public SSPreviewSaveInfo createFromParcel(Parcel in) {
            return new SSPreviewSaveInfo(in);
        }

        @Override
        public SSPreviewSaveInfo[] newArray(int size) {
            return new SSPreviewSaveInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcelled contents declare no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor mirrors; flags are passed on
        // to each nested Parcelable.
        dest.writeString(curMode);
        dest.writeParcelable(workState, flags);
        dest.writeInt(ivCommandRes);
        dest.writeString(resolutionString);
        dest.writeInt(modeImageRes);
        dest.writeString(fastSettingValue);
        dest.writeInt(quickStoriesRecordTime);
        dest.writeParcelable(tfCardInfo, flags);
        dest.writeParcelable(batteryInfo, flags);
        // writeMap stores a type tag with each key and value, and readHashMap uses those tags to
        // rebuild them.
        dest.writeMap(allWorkMode);
    }

    public String getCurMode() {
        return curMode;
    }

    public void setCurMode(String curMode) {
        this.curMode = curMode;
    }

    public SSystemWorkState getWorkState() {
        return workState;
    }

    public void setWorkState(SSystemWorkState workState) {
        this.workState = workState;
    }

    public int getIvCommandRes() {
        return ivCommandRes;
    }

    public void setIvCommandRes(int ivCommandRes) {
        this.ivCommandRes = ivCommandRes;
    }

    public String getResolutionString() {
        return resolutionString;
    }

    public void setResolutionString(String resolutionString) {
        this.resolutionString = resolutionString;
    }

    public int getModeImageRes() {
        return modeImageRes;
    }

    public void setModeImageRes(int modeImageRes) {
        this.modeImageRes = modeImageRes;
    }

    public String getFastSettingValue() {
        return fastSettingValue;
    }

    public void setFastSettingValue(String fastSettingValue) {
        this.fastSettingValue = fastSettingValue;
    }

    public int getQuickStoriesRecordTime() {
        return quickStoriesRecordTime;
    }

    public void setQuickStoriesRecordTime(int quickStoriesRecordTime) {
        this.quickStoriesRecordTime = quickStoriesRecordTime;
    }

    public SSTFCardInfo getTfCardInfo() {
        return tfCardInfo;
    }

    public void setTfCardInfo(SSTFCardInfo tfCardInfo) {
        this.tfCardInfo = tfCardInfo;
    }

    public SSBatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(SSBatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    /**
     * Returns the stored map itself, so any change the caller makes is seen by this object.
     */
    public HashMap<String, ArrayList<String>> getAllWorkMode() {
        return allWorkMode;
    }

    public void setAllWorkMode(HashMap<String, ArrayList<String>> allWorkMode) {
        this.allWorkMode = allWorkMode;
    }

    @Override
    public String toString() {
        return "SSPreviewSaveInfo{" +
                "curMode='" + curMode + '\'' +
                ", workState=" + workState +
                ", ivCommandRes=" + ivCommandRes +
                ", resolutionString='" + resolutionString + '\'' +
                ", modeImageRes=" + modeImageRes +
                ", fastSettingValue='" + fastSettingValue + '\'' +
                ", quickStoriesRecordTime=" + quickStoriesRecordTime +
                ", tfCardInfo=" + tfCardInfo +
                ", batteryInfo=" + batteryInfo +
                ", allWorkMode=" + allWorkMode +
                '}';
    }
}
