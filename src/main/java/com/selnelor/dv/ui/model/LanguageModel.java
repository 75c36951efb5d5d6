/*
 * Holds an id, a locale string and an untyped HashMap of language information, and passes them
 * through a Parcel. The two strings go in as plain parcel strings, while the map is sent with Java
 * serialization. Reads in the protected Parcel constructor follow the same id, map, locale order.
 * CREATOR rebuilds instances from a parcel.
 */
package com.selnelor.dv.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class LanguageModel implements Parcelable {
    private String id;
    /**
     * This is a raw HashMap, so the compiler checks no key or value types. For the map to be
     * written to a parcel, every key and value must be Serializable.
     */
    private HashMap languageinfo;
    private String locale;

    public LanguageModel(String id, HashMap languageinfo, String locale) {
        this.id = id;
        this.languageinfo = languageinfo;
        this.locale = locale;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public HashMap getLanguageinfo() {
        return languageinfo;
    }

    public void setLanguageinfo(HashMap languageinfo) {
        this.languageinfo = languageinfo;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public static Creator<LanguageModel> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // The whole map, including its entries, is serialized as one value between the two
        // strings. If an entry is not Serializable, this write fails and the parcel is not
        // completed.
        dest.writeSerializable(this.languageinfo);
        dest.writeString(this.locale);
    }

    public LanguageModel() {
    }

    protected LanguageModel(Parcel in) {
        id = in.readString();
        // The cast is unchecked, so the contents are only as typed as whatever was written. The
        // map read back is a new object, not the instance that was written.
        languageinfo = (HashMap) in.readSerializable();
        locale = in.readString();
    }

    public static final Creator<LanguageModel> CREATOR = new Creator<LanguageModel>() {
        @Override
        public LanguageModel createFromParcel(Parcel source) {
            return new LanguageModel(source);
        }

        @Override
        public LanguageModel[] newArray(int size) {
            return new LanguageModel[size];
        }
    };
}
