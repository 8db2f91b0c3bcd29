/*
 * Holds one scan engine's verdict from a report and carries it between screens as a Parcelable:
 * the detected flag as one byte, then the result string.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One engine's verdict in a report's "scans" object: "safe", or the name of what it found.
 */
public class Scans implements Parcelable {
    private boolean detected;
    private String result;

    public Scans() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, so any change to one side must be
     * made in the other as well.
     */
    protected Scans(Parcel in) {
        detected = in.readByte() != 0;
        result = in.readString();
    }

    public static final Creator<Scans> CREATOR = new Creator<Scans>() {
        @Override
        public Scans createFromParcel(Parcel in) {
            return new Scans(in);
        }

        @Override
        public Scans[] newArray(int size) {
            return new Scans[size];
        }
    };

    public String getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel is given the flag as a single byte, 1 or 0, and the constructor treats any
        // non-zero byte as true.
        dest.writeByte((byte) (detected ? 1 : 0));
        dest.writeString(result);
    }

    @Override
    public String toString() {
        return "Scans{detected=" + detected + ", result='" + result + "'}";
    }
}
