/*
 * Parcelable message describing one download step: a state string that is meant to hold one of the
 * constants below, a progress value, and the file it concerns. Producers fill it through either
 * constructor or the setters, and consumers read it back through the getters. Parceling keeps
 * state, progress and fileName in that fixed order.
 */
package com.ralrovo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SSDownloadState implements Parcelable {
    /**
     * These are the values intended for state; the class itself never checks that state matches
     * one of them.
     */
    public static final String START_DOWNLOAD = "START_DOWNLOAD";
    public static final String DOWNLOADING = "DOWNLOADING";
    public static final String FINISH_DOWNLOAD = "FINISH_DOWNLOAD";
    public static final String ALL_DOWNLOAD_FINISH = "ALL_DOWNLOAD_FINISH";
    public static final String DOWNLOAD_FAILURE = "DOWNLOAD_FAILURE";
    private String state;
    /**
     * Stays 0 when only the state-only constructor is used.
     */
    private int progress = 0;
    private String fileName;

    /**
     * Used for states that concern no particular file, so fileName stays null; writeString and
     * readString carry that null through a parcel.
     */
    public SSDownloadState(String state) {
        this.state = state;
    }


    public SSDownloadState(String state, String fileName, int progress) {
        this.state = state;
        this.fileName = fileName;
        this.progress = progress;
    }

    /**
     * Must read in the same order that writeToParcel writes: state, progress, fileName.
     */
    protected SSDownloadState(Parcel in) {
        state = in.readString();
        progress = in.readInt();
        fileName = in.readString();
    }

    public static final Creator<SSDownloadState> CREATOR = new Creator<SSDownloadState>() {
        @Override
        public SSDownloadState createFromParcel(Parcel in) {
            return new SSDownloadState(in);
        }

        @Override
        public SSDownloadState[] newArray(int size) {
            return new SSDownloadState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state);
        dest.writeInt(progress);
        dest.writeString(fileName);
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "SSDownloadState{" +
                "state='" + state + '\'' +
                ", progress=" + progress +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
