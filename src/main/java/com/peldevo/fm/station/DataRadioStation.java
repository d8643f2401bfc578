/*
 * A radio station holding only a name, Parcelable so it can travel in an Intent extra such as
 * station_bean. The parcel constructor must read fields in the same order writeToParcel writes
 * them.
 */
package com.peldevo.fm.station;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电台
 */
public class DataRadioStation implements Parcelable {
    public String name;

    public DataRadioStation() {
    }

    protected DataRadioStation(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataRadioStation> CREATOR = new Creator<DataRadioStation>() {
        @Override
        public DataRadioStation createFromParcel(Parcel in) {
            return new DataRadioStation(in);
        }

        @Override
        public DataRadioStation[] newArray(int size) {
            return new DataRadioStation[size];
        }
    };
}
