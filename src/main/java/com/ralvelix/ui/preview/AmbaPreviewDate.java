/*
 * Carries one snapshot of preview status so it can cross a Parcel: mode text, two int values,
 * resolution and quick-setting text, plus nested SD card and battery records. Each of the three
 * classes writes its fields in writeToParcel and reads them back in its Parcel constructor in the
 * same order, and its CREATOR calls that constructor. The outer object embeds the two nested
 * records with writeParcelable, so they travel inside it. Only resolutionString and
 * fastSettingText can change after construction.
 */
package com.ralvelix.ui.preview;

import android.os.Parcel;
import android.os.Parcelable;

public class AmbaPreviewDate implements Parcelable {
    private String mode;
    private int ivCommandRes;
    private String resolutionString;
    private int modeRes;
    private String fastSettingText;
    /**
     * May be null: writeParcelable then writes a null marker, and readParcelable returns null on
     * the way back.
     */
    private SDState sdState;
    private BatteryState batteryState;

    public AmbaPreviewDate(String mode, int ivCommandRes,
                           String resolutionString,
                           int modeRes,
                           String fastSettingText,
                           SDState sdState,
                           BatteryState batteryState) {
        this.mode = mode;
        this.ivCommandRes = ivCommandRes;
        this.resolutionString = resolutionString;
        this.modeRes = modeRes;
        this.fastSettingText = fastSettingText;
        this.sdState = sdState;
        this.batteryState = batteryState;
    }

    /**
     * The read order must match writeToParcel exactly: string, int, string, int, string, SDState,
     * BatteryState. A mismatch shifts every later read. The nested classes' loaders are passed so
     * readParcelable can find their CREATORs.
     */
    protected AmbaPreviewDate(Parcel in) {
        mode = in.readString();
        ivCommandRes = in.readInt();
        resolutionString = in.readString();
        modeRes = in.readInt();
        fastSettingText = in.readString();
        sdState = in.readParcelable(SDState.class.getClassLoader());
        batteryState = in.readParcelable(BatteryState.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mode);
        dest.writeInt(ivCommandRes);
        dest.writeString(resolutionString);
        dest.writeInt(modeRes);
        dest.writeString(fastSettingText);
        dest.writeParcelable(sdState, flags);
        dest.writeParcelable(batteryState, flags);
    }

    /**
     * Android finds this static field by name to rebuild instances; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<AmbaPreviewDate> CREATOR = new Creator<AmbaPreviewDate>() {
        @Override
        public AmbaPreviewDate createFromParcel(Parcel in) {
            return new AmbaPreviewDate(in);
        }

        @Override
        public AmbaPreviewDate[] newArray(int size) {
            return new AmbaPreviewDate[size];
        }
    };

    public String getMode() {
        return mode;
    }

    public int getIvCommandRes() {
        return ivCommandRes;
    }

    public String getResolutionString() {
        return resolutionString;
    }

    /**
     * One of only two setters; all other fields are fixed at construction.
     */
    public void setResolutionString(String resolutionString) {
        this.resolutionString = resolutionString;
    }

    public int getModeRes() {
        return modeRes;
    }

    public String getFastSettingText() {
        return fastSettingText;
    }

    public void setFastSettingText(String fastSettingText) {
        this.fastSettingText = fastSettingText;
    }

    public SDState getSdState() {
        return sdState;
    }

    public BatteryState getBatteryState() {
        return batteryState;
    }

    @Override
    public String toString() {
        // Produces text such as AmbaPreviewDate{mode='X', ivCommandRes=0, ...}. Nested records
        // print through their own toString, and a null record prints as null.
        final StringBuilder sb = new StringBuilder("AmbaPreviewDate{");
        sb.append("mode='").append(mode).append('\'');
        sb.append(", ivCommandRes=").append(ivCommandRes);
        sb.append(", resolutionString='").append(resolutionString).append('\'');
        sb.append(", modeRes=").append(modeRes);
        sb.append(", fastSettingText='").append(fastSettingText).append('\'');
        sb.append(", sdState=").append(sdState);
        sb.append(", batteryState=").append(batteryState);
        sb.append('}');
        return sb.toString();
    }

    /**
     * SD card record of three strings, stored exactly as given. Its fields are package-private, so
     * code in this package can read them directly.
     */
    public static class SDState implements Parcelable {
        String sdStatus;
        String sdFreeSpace;
        String sdTotalSpace;

        public SDState(String sdStatus, String sdFreeSpace, String sdTotalSpace) {
            this.sdStatus = sdStatus;
            this.sdFreeSpace = sdFreeSpace;
            this.sdTotalSpace = sdTotalSpace;
        }

        /**
         * Reads status, free space and total space, the same order writeToParcel writes them.
         */
        protected SDState(Parcel in) {
            sdStatus = in.readString();
            sdFreeSpace = in.readString();
            sdTotalSpace = in.readString();
        }

        public String getSdStatus() {
            return sdStatus;
        }

        public String getSdFreeSpace() {
            return sdFreeSpace;
        }

        public String getSdTotalSpace() {
            return sdTotalSpace;
        }


        public static final Creator<SDState> CREATOR = new Creator<SDState>() {
            @Override
            public SDState createFromParcel(Parcel in) {
                return new SDState(in);
            }

            @Override
            public SDState[] newArray(int size) {
                return new SDState[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sdStatus);
            dest.writeString(sdFreeSpace);
            dest.writeString(sdTotalSpace);

        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("SDState{");
            sb.append("sdStatus='").append(sdStatus).append('\'');
            sb.append(", sdFreeSpace='").append(sdFreeSpace).append('\'');
            sb.append(", sdTotalSpace='").append(sdTotalSpace).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Battery record of three strings, parceled in the order capacity, charge, ac.
     */
    public static class BatteryState implements Parcelable {
        String capacity;
        String charge;
        String ac;

        public BatteryState(String capacity, String charge, String ac) {
            this.capacity = capacity;
            this.charge = charge;
            this.ac = ac;
        }

        /**
         * Matches the write order below, so changing one side alone swaps values between fields.
         */
        protected BatteryState(Parcel in) {
            capacity = in.readString();
            charge = in.readString();
            ac = in.readString();
        }

        public String getCapacity() {
            return capacity;
        }

        public String getCharge() {
            return charge;
        }

        public String getAc() {
            return ac;
        }


        public static final Creator<BatteryState> CREATOR = new Creator<BatteryState>() {
            @Override
            public BatteryState createFromParcel(Parcel in) {
                return new BatteryState(in);
            }

            @Override
            public BatteryState[] newArray(int size) {
                return new BatteryState[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(capacity);
            dest.writeString(charge);
            dest.writeString(ac);
        }

        @Override
        public String toString() {
            // Each value is printed in single quotes, so a null shows as 'null'.
            final StringBuilder sb = new StringBuilder("BatteryState{");
            sb.append("capacity='").append(capacity).append('\'');
            sb.append(", charge='").append(charge).append('\'');
            sb.append(", ac='").append(ac).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
